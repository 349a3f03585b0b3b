/*
 * Describes the store JSON for the serializer: a data object holding an apps array, each app with
 * JsonField-marked image, name, string prio and store_url.
 */
package sounds.robin.com.soundsfw3.store;

import serialization.JsonField;

public class StoreJsonResponse {
    @JsonField
    public Data data;

    public class Data {
        @JsonField
        public App[] apps;

        public class App {
            @JsonField
            public String image;
            @JsonField
            public String name;
            @JsonField
            public String prio;
            @JsonField
            public String store_url;
        }
    }
}
