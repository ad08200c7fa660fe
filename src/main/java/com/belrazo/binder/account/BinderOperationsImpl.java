/*
 * Wraps the SDK service's asynchronous request call in per-meet operations, each of which builds a
 * request named by a method string, gives it a fresh random request id and sends it through one
 * private send helper. Replies are turned into the caller's callback. Most operations hand back
 * the binder the caller passed in, while listing builds new UserBoard objects from the reply. The
 * SDK service is fetched once in the constructor and shared by all operations.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The signed-in user's meets (meet binders): list them by time, schedule, change, start, end,
 * delete, and invite people. The meet screens (MeetPresenter, CalendarInvitePresenter) create it.
 */
public class BinderOperationsImpl implements BinderOperations {
    private static final String TAG = "BinderOperationsImpl";

    /**
     * Obtained once from SdkProvider at construction; every request in this class goes through it.
     */
    private final SdkService sdk;
    /**
     * Only one listener is held: a later addBinderListener call replaces the earlier one, and
     * cleanup clears it.
     */
    private BinderListener listener;

    public BinderOperationsImpl() {
        sdk = SdkProvider.getSdkService();
    }

    @Override
    public void cleanup() {
        listener = null;
    }

    /**
     * The meets between the two times (ms), a repeating meet once for each time it happens.
     */
    @Override
    public void loadBinders(long offset, long mask, final Callback<Collection<UserBoard>> callback) {
        // Unlike meetRequest, the object id here comes from the SDK version rather than a board
        // id, so this request is built inline.
        Request req = new Request("RETRIEVE_MEETS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSdkVersion());
        req.put("from", offset);
        req.put("to", mask);
        send(req, new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                List<UserBoard> meets = new ArrayList<>();
                // A null reply or a reply without a "meets" list gives an empty collection, not an
                // error.
                List<ResponseData> items = data == null ? null : data.getList("meets");
                if (items != null) {
                    for (ResponseData item : items) {
                        // each entry answers the times it is listed at (a repeating meet's own time)
                        final long start = item.getLong("start");
                        final long end = item.getLong("end");
                        // Each entry becomes an anonymous UserBoard whose start and end getters
                        // return the times captured from that entry, not anything looked up later.
                        meets.add(new UserBoard(sdk.getSdkVersion(), item.getString("id")) {
                            @Override
                            public long getScheduledStartTime() {
                                return start;
                            }

                            @Override
                            public long getScheduledEndTime() {
                                return end;
                            }
                        });
                    }
                }
                if (callback != null) {
                    callback.onCompleted(meets);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void listBinders(Callback<Collection<UserBoard>> callback) {
        // A range from 0 to Long.MAX_VALUE covers every time, so this lists all meets.
        loadBinders(0, Long.MAX_VALUE, callback);
    }

    @Override
    public void addBinderListener(BinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void getBinder(final UserBoard binder, final Callback<UserBoard> callback) {
        // The reply data is ignored; the callback receives the same binder object passed in,
        // unchanged.
        send(meetRequest("GET_BOARD", binder), result(binder, callback));
    }

    @Override
    public void updateBinder(UserBoard binder, String topic, long dtstart, long due, String timezone, boolean allDay,
                             String recurrence, Callback<UserBoard> callback) {
        Request req = meetRequest("UPDATE_MEET", binder);
        // Empty or null topics are left out so the existing topic is kept.
        if (!StringUtils.isEmpty(topic)) {
            req.put("topic", topic);
        }
        // Times of zero or less are left out. For example, with dtstart 0 and due 5000, only "end"
        // is sent.
        if (dtstart > 0) {
            req.put("start", dtstart);
        }
        if (due > 0) {
            req.put("end", due);
        }
        // The timezone and rrule are always sent, even when null, unlike topic and times.
        req.put("timezone", timezone);
        req.put("rrule", recurrence);
        send(req, result(binder, callback));
    }

    /**
     * The meet screen passes the original binder, topic, times, agenda, lock and repeat rule.
     */
    @Override
    public void updateBinderInfo(UserBoard binder, String originalBinderId, String topic, long dtstart, long due,
                                 String agenda, boolean locked, String recurrence, Callback<UserBoard> callback) {
        // Unlike updateBinder, every field is sent without any empty or zero checks.
        Request req = meetRequest("UPDATE_MEET", binder);
        req.put("topic", topic);
        req.put("start", dtstart);
        req.put("end", due);
        req.put("agenda", agenda);
        req.put("locked", locked);
        req.put("rrule", recurrence);
        req.put("original_board_id", originalBinderId);
        send(req, result(binder, callback));
    }

    @Override
    public void startBinder(UserBoard binder, Callback<UserBoard> callback) {
        send(meetRequest("START_MEET", binder), result(binder, callback));
    }

    @Override
    public void stopBinder(UserBoard binder, Callback<UserBoard> callback) {
        send(meetRequest("END_MEET", binder), result(binder, callback));
    }

    /**
     * Deletes the meet.
     */
    @Override
    public void archiveBinder(UserBoard binder, Callback<UserBoard> callback) {
        send(meetRequest("DELETE_BOARD", binder), result(binder, callback));
    }

    @Override
    public void inviteMembers(UserBoard binder, String contact, InviteesVO members, Callback<Void> callback) {
        Request req = meetRequest("BOARD_INVITE", binder);
        // With null members, no user, email or team lists are sent; the single contact may still
        // be sent as "email".
        if (members != null) {
            req.put("user_ids", members.getUserIds());
            req.put("emails", members.getEmails());
            req.put("team_ids", members.getTeamIds());
        }
        if (!StringUtils.isEmpty(contact)) {
            req.put("email", contact);
        }
        final Callback<Void> done = callback;
        send(req, new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (done != null) {
                    // The reply data is discarded, and success is reported with a null value.
                    done.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (done != null) {
                    done.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Schedules a meet; the meet screen passes the topic, times, original binder, agenda, lock and
     * repeat rule.
     */
    @Override
    public void createBinder(String topic, long dtstart, long due, String originalBinderId, String agenda,
                             boolean locked, String recurrence, final Callback<UserBoard> callback) {
        Request req = new Request("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSdkVersion());
        req.put("topic", topic);
        req.put("start", dtstart);
        req.put("end", due);
        req.put("agenda", agenda);
        req.put("locked", locked);
        req.put("rrule", recurrence);
        req.put("original_board_id", originalBinderId);
        send(req, new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (callback != null) {
                    // The new board's id is read from the reply's "id"; a null reply yields a
                    // UserBoard with a null id.
                    callback.onCompleted(new UserBoard(sdk.getSdkVersion(), data == null ? null : data.getString("id")));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Shared builder for requests about one meet: the object id is the binder's board id, or null
     * when binder is null.
     */
    private Request meetRequest(String method, UserBoard binder) {
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder == null ? null : binder.getBoardId());
        return req;
    }

    /**
     * Adapts an SDK reply to a UserBoard callback by returning the given binder on success and
     * passing error code and message through on failure; a null callback makes both paths do
     * nothing.
     */
    private static Callback<ResponseData> result(final UserBoard binder, final Callback<UserBoard> callback) {
        return new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (callback != null) {
                    callback.onCompleted(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
    }

    /**
     * The callback is used without a null check, so callers must pass a non-null one; every caller
     * in this class passes a wrapper that does its own null check.
     */
    private void send(Request req, final Callback<ResponseData> callback) {
        Log.d(TAG, "send(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Success hands over the response data; anything else passes the response's error
                // code and message to onError, so exactly one of the two is called per reply.
                if (response.isSuccess()) {
                    callback.onCompleted(response.getData());
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
