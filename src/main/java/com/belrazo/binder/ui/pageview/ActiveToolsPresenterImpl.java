/*
 * Supplies the active annotation tools to the page view. init builds and initializes a tool
 * manager and registers for changes to the "annotation_tools" preferences. attachView pushes the
 * manager's tools to the view. Each later change of the "ids" preference is parsed into a fresh
 * tool list for the attached view. init must run before attachView or getActiveTools, because both
 * read the manager it creates; cleanup drops that manager.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.toolbar.tools.AnnotationTool;
import com.belrazo.binder.ui.pageview.toolbar.tools.AnnotationToolManager;
import com.belrazo.binder.ui.pageview.toolbar.tools.AnnotationToolManagerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActiveToolsPresenterImpl implements ActiveToolsPresenter, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = ActiveToolsPresenterImpl.class.getSimpleName();
    private ActiveToolsView view;
    private Context context;

    /**
     * Created in init and set to null by cleanup, so getActiveTools and attachView throw if they
     * are called after cleanup.
     */
    private AnnotationToolManager toolManager;

    @Override
    public List<AnnotationTool> getActiveTools() {
        return toolManager.getTools();
    }

    @Override
    public void cleanup() {
        if (toolManager != null) {
            toolManager.cleanup();
            toolManager = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only the "ids" key rebuilds the list. Its value is tool ids joined by ";", so "3;7"
        // yields two tools with ids 3 and 7, each built with true. An empty or absent value yields
        // an empty list, which is still sent to the view. A segment that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        if ("ids".equals(key)) {
            List<AnnotationTool> toolList = new ArrayList<>();
            String toolIDs = sharedPreferences.getString(key, "");
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(toolIDs)) {
                String[] toolIDStringArray = toolIDs.split(";");
                if (toolIDStringArray != null && toolIDStringArray.length > 0) {
                    for (String toolId : toolIDStringArray) {
                        AnnotationTool tool = new AnnotationTool(Integer.valueOf(toolId), true);
                        toolList.add(tool);
                    }
                }
            }
            if (view != null) {
                view.setActiveTools(toolList);
            }
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        toolManager = new AnnotationToolManagerImpl();
        toolManager.init(context);

        SharedPreferences prefs = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void detachView() {
        view = null;
        // Opens the same "annotation_tools" file that init registered on, so the listener is
        // removed and no later change reaches a presenter without a view.
        SharedPreferences prefs = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void attachView(ActiveToolsView view) {
        this.view = view;

        List<AnnotationTool> toolList = toolManager.getTools();
        this.view.setActiveTools(toolList);
    }
}
