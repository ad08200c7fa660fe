/*
 * Task entity built from remote properties: title, card, times, status, creator, references and
 * ordered steps. getSteps loads step ids asynchronously and sorts them by order number; isMyTurn
 * combines the steps, their assignees, action logs and statuses to decide whether the current user
 * should act. The nested ActionLog and TaskStep types are further BaseEntity views that share the
 * task's objectId.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

public class Task extends BaseEntity {
    private BoardUser creator;

    /**
     * Sorts ascending by integer order number, comparing directly instead of subtracting, so
     * extreme values cannot overflow. For example, orders 2, 1, 3 sort to 1, 2, 3.
     */
    private Comparator<TaskStep> orderComparator = new Comparator<TaskStep>() {
        @Override
        public int compare(TaskStep lhs, TaskStep rhs) {
            int left = lhs.getOrderNumber();
            int right = rhs.getOrderNumber();
            if (left < right) {
                return -1;
            }
            if (left > right) {
                return 1;
            }
            return 0;
        }
    };

    public String getCallbackUrl() {
        return getString("callback_url");
    }

    public String getCard() {
        return getString("card");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    /**
     * Reuses the cached BoardUser while the creator id stays the same, builds a new one when it
     * changes, and drops it when the id is empty.
     */
    public BoardUser getCreator() {
        String id = getString("creator");
        if (!StringUtils.isEmpty(id)) {
            if (creator == null || !StringUtils.equals(creator.getId(), id)) {
                creator = new BoardUser();
                creator.setId(id);
                creator.setObjectId(objectId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public String getTitle() {
        return getString("title");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public String getContent() {
        return getString("content");
    }

    /**
     * Never returns null. An empty or malformed status gives an empty JSONObject, and parse errors
     * are only printed.
     */
    public JSONObject getDisplayStatus() {
        String status = getString("display_status");
        try {
            if (!StringUtils.isEmpty(status))
                return new JSONObject(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public long getExpirationDate() {
        return getLong("expiration_date");
    }

    public List<TodoReference> getTransactionReferences() {
        List<TodoReference> references = new ArrayList<>();
        ArrayList<String> list = getStringList("transaction_references");
        if (list != null) {
            for (String item : list) {
                TodoReference reference = new TodoReference();
                reference.setId(item);
                reference.setObjectId(objectId);
                List<BaseEntity> list2 = reference.getReferences();
                if (!reference.isOriginalFileDeleted() && list2 != null && !list2.isEmpty()) {
                    references.add(reference);
                }
            }
        }
        return references;
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public int getStatus() {
        return getInt("status");
    }

    /**
     * Reads an int property and widens it to long.
     */
    public long getStepTimeout() {
        return getInt("step_timeout");
    }

    /**
     * Returns a new list that the callback fills. If the reply comes after return, the caller
     * first sees it empty. Sorting a temporary list before addAll means the returned list goes
     * from empty to fully sorted in one step.
     */
    public List<TaskStep> getSteps() {
        final List<TaskStep> steps = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(id);
        request.setObjectId(objectId);
        request.setParam("property", "steps");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<ResponseData> data = response.getData().getList("steps");
                    if (data != null) {
                        List<TaskStep> fetched = new ArrayList<>();
                        for (ResponseData item : data) {
                            String id = item.getString("id");
                            TaskStep entity = new TaskStep();
                            entity.setId(id);
                            entity.setObjectId(objectId);
                            fetched.add(entity);
                        }
                        Collections.sort(fetched, orderComparator);
                        steps.addAll(fetched);
                    }
                }
            }
        });
        return steps;
    }

    public String getSubTitle() {
        return getString("sub_title");
    }

    /**
     * Status 10 marks the task active; without it the method always returns false. The branch
     * taken depends on whether the task has a card.
     */
    public boolean isMyTurn() {
        String card = getCard();
        List<TaskStep> steps = getSteps();
        boolean active = (getStatus() == 10);
        // Without a card, steps that already have an action log are skipped. The first unlogged
        // step with an assignee fixes the current order, and the result is true if the current
        // user owns a step with that order. For example, with order 1 logged and order 2 mine and
        // unlogged, order becomes 2 and the method returns true.
        if (TextUtils.isEmpty(card)) {
            if (steps != null) {
                int order = Integer.MIN_VALUE;
                for (TaskStep step : steps) {
                    UserInfo user = step.getAssignee();
                    if (user != null) {
                        boolean myself = user.isMyself();
                        List<ActionLog> logs = step.getActionLogs();
                        ActionLog log = null;
                        if (logs != null && logs.size() > 0) {
                            log = logs.get(0);
                        }
                        if (log != null) {
                            continue;
                        }
                        int current = step.getOrderNumber();
                        if (order == Integer.MIN_VALUE) {
                            order = current;
                        }
                        if (myself && active && order == current) {
                            return true;
                        }
                    }
                }
            }
        } else {
            // With a card, order is the order number of the first step with status 0 or 10, and
            // order2 is the order number of the first step assigned to the current user. The
            // result is true when they match. For example, with (order 1, status 20) and (order 2,
            // status 10, mine), both are 2, so the method returns true.
            if (steps != null) {
                int order = Integer.MIN_VALUE;
                int order2 = Integer.MIN_VALUE;
                for (TaskStep step : steps) {
                    int status = step.getStatus();
                    if (status == 0 || status == 10) {
                        if (order == Integer.MIN_VALUE || order == step.getOrderNumber()) {
                            order = step.getOrderNumber();
                        }
                    }
                    UserInfo user = step.getAssignee();
                    if (user != null) {
                        boolean myself = user.isMyself();
                        if (myself && order2 == Integer.MIN_VALUE) {
                            order2 = step.getOrderNumber();
                        }
                        if (myself && active && order == order2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Action log entry exposing the id of the button that was clicked.
     */
    public static class ActionLog extends BaseEntity {
        public String getClickButtonId() {
            return getString("click_btn_id");
        }
    }

    /**
     * One step of a task, with its assignee, order number, status, action logs and a parsed
     * actions array.
     */
    public static class TaskStep extends BaseEntity {
        private BoardUser assignee;
        private JSONArray actions;

        /**
         * Returns null rather than an empty list when there are no logs. Each log shares this
         * step's objectId.
         */
        public List<ActionLog> getActionLogs() {
            ArrayList<String> logs = getStringList("action_logs");
            if (logs != null && logs.size() > 0) {
                List<ActionLog> results = new ArrayList<>();
                for (String id : logs) {
                    ActionLog log = new ActionLog();
                    log.setId(id);
                    log.setObjectId(objectId);
                    results.add(log);
                }
                return results;
            }
            return null;
        }

        /**
         * Parses once and keeps the result. An empty or malformed value leaves the field null, so
         * the next call tries again.
         */
        public JSONArray getActions() {
            if (actions == null) {
                String data = getString("actions");
                if (!StringUtils.isEmpty(data)) {
                    try {
                        actions = new JSONArray(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return actions;
        }

        /**
         * Keeps the cached BoardUser while the id is unchanged. Unlike getCreator, an empty id
         * leaves the previous assignee in place.
         */
        public BoardUser getAssignee() {
            String id = getString("assignee");
            if (!StringUtils.isEmpty(id)) {
                if (assignee == null || !StringUtils.equals(assignee.getId(), id)) {
                    assignee = new BoardUser();
                    assignee.setId(id);
                    assignee.setObjectId(objectId);
                }
            }
            return assignee;
        }

        public int getOrderNumber() {
            return getInt("order_number");
        }

        public int getStatus() {
            return getInt("status");
        }
    }

    /**
     * Same value as getCallbackUrl.
     */
    public String getActionTarget() {
        return getCallbackUrl();
    }
}
