/*
 * Stand-in for the AndroidX navigation library's NavHostFragment (see androidx.navigation.Navigation).
 * The graph is the res/xml resource named by the fragment's tag; its start destination is shown first.
 */
package androidx.navigation.fragment;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import androidx.navigation.NavController;

public class NavHostFragment extends Fragment {

    private final Map<Integer, String> destinations = new HashMap<>();
    private final Map<Integer, Integer> actions = new HashMap<>();
    private int startDestination;
    private int containerId;
    private NavController navController;

    public NavController getNavController() {
        return navController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The destinations go into an inner frame: a host declared in a layout gets the layout's id
        // on its own view.
        FrameLayout host = new FrameLayout(inflater.getContext());
        FrameLayout frame = new FrameLayout(inflater.getContext());
        if (containerId == 0) {
            containerId = View.generateViewId();
        }
        frame.setId(containerId);
        host.addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return host;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readGraph();
        navController = new NavController(getChildFragmentManager(), containerId, destinations, actions);
        if (getChildFragmentManager().findFragmentById(containerId) == null && startDestination != 0) {
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, navControllerStart())
                    .commitNow();
        }
    }

    private Fragment navControllerStart() {
        try {
            return (Fragment) Class.forName(destinations.get(startDestination)).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the start destination", e);
        }
    }

    private void readGraph() {
        if (!destinations.isEmpty()) {
            return;
        }
        int graph = getResources().getIdentifier(getTag(), "xml", getContext().getPackageName());
        XmlResourceParser parser = getResources().getXml(graph);
        try {
            int current = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String element = parser.getName();
                int id = 0;
                int destination = 0;
                String name = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attr = parser.getAttributeName(i);
                    if ("id".equals(attr)) {
                        id = parser.getAttributeResourceValue(i, 0);
                    } else if ("name".equals(attr)) {
                        name = parser.getAttributeValue(i);
                    } else if ("destination".equals(attr)) {
                        destination = parser.getAttributeResourceValue(i, 0);
                    } else if ("startDestination".equals(attr)) {
                        startDestination = parser.getAttributeResourceValue(i, 0);
                    }
                }
                // Only fragment elements become destinations here; activity, dialog and nested
                // navigation elements, which the library treats as destinations or graphs, are
                // skipped.
                if ("fragment".equals(element)) {
                    current = id;
                    destinations.put(id, name);
                } else if ("action".equals(element) && current != 0) {
                    actions.put(id, destination);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read navigation graph " + getTag(), e);
        } finally {
            parser.close();
        }
    }
}
