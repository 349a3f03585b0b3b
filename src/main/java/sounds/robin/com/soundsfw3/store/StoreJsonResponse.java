/*
 * Describes the store JSON for the serializer: a data object holding an apps array, each app with
 * Expose-marked image, name, string prio and store_url.
 */
package sounds.robin.com.soundsfw3.store;

import com.google.gson.annotations.Expose;

public class StoreJsonResponse {
    @Expose
    public Data data;

    public class Data {
        @Expose
        public App[] apps;

        public class App {
            @Expose
            public String image;
            @Expose
            public String name;
            @Expose
            public String prio;
            @Expose
            public String store_url;
        }
    }
}
