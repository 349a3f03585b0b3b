/*
 * TabLayout that forwards its own tab selection events to a list of listeners. The constructor
 * creates the list and then registers one internal OnTabSelectedListener, whose three callbacks
 * call the matching notify method; each notify method locks the list and calls every entry in
 * order.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SoundTabLayout extends TabLayout {
    /**
     * Raw list; each entry is cast to TabLayout.OnTabSelectedListener when notified, so any other
     * type throws ClassCastException.
     */
    private List listeners;

    private TabLayout.OnTabSelectedListener tabListener;

    public SoundTabLayout(Context context,
                          AttributeSet attrs
                          ) {
        super(context, attrs);

        // Created before initListener registers the relay, since every notify method locks and
        // iterates this list.
        listeners = new ArrayList<>(3);

        initListener();
    }

    private void notifyTabSelected(Tab tab) {
        // Locking on the list keeps a notification from iterating it while another thread holding
        // the same lock changes it.
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((TabLayout.OnTabSelectedListener) listener)
                        .onTabSelected(
                                tab
                        );
            }
        }
    }

    private void notifyTabUnselected(Tab tab) {
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((TabLayout.OnTabSelectedListener) listener)
                        .onTabUnselected(
                                tab
                        );
            }
        }
    }

    private void notifyTabReselected(Tab tab) {
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((TabLayout.OnTabSelectedListener) listener)
                        .onTabReselected(
                                tab
                        );
            }
        }
    }

    private void initListener() {
        tabListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(Tab tab) {
                notifyTabSelected(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                notifyTabUnselected(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
                notifyTabReselected(tab);
            }

        };
        addOnTabSelectedListener(tabListener);
    }

}
