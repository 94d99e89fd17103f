// Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient. There is no IM server: conversations and
// messages are kept in this process, in memory, per connected user; a private message is also delivered
// to its target's conversations. Callbacks come on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.CustomServiceMode;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN(-1), PARAMETER_ERROR(33003);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT, SERVER_INVALID
        }

        void onChanged(ConnectionStatus status);
    }

    /** Told of each message that reaches the connected user; left is how many are still to come. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** One conversation of the store with its messages, oldest first. */
    private static class Entry {
        Conversation conversation;
        List<Message> messages = new ArrayList<>();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private final Map<String, Map<String, Entry>> stores = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    /** Per user, the messages delivered while that user was not connected, oldest first. */
    private final Map<String, List<Message>> unreceived = new HashMap<>();
    private String currentUserId;
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** A token is "<userId>" or "<userId>:<anything>"; the part before ':' is the user connected. */
    public static void connect(String token, final ConnectCallback callback) {
        final String userId = token == null ? "" : token.split(":", 2)[0];
        INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                if (userId.isEmpty()) {
                    INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    if (callback != null) callback.onTokenIncorrect();
                    return;
                }
                synchronized (INSTANCE) {
                    INSTANCE.currentUserId = userId;
                }
                INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) callback.onSuccess(userId);
                INSTANCE.changed();
                INSTANCE.receive(userId);
            }
        });
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    /** Hands the messages that reached a user while away to the receive listener, as they come on connecting. */
    private void receive(String userId) {
        List<Message> list;
        synchronized (this) {
            list = unreceived.remove(userId);
        }
        for (int i = 0; list != null && receiveListener != null && i < list.size(); i++) {
            receiveListener.onReceived(list.get(i), list.size() - 1 - i);
        }
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /**
     * Stand-in detail: the connected account signs in on another device, so this connection is closed
     * and reported as KICKED_OFFLINE_BY_OTHER_CLIENT.
     */
    public void signInElsewhere() {
        synchronized (this) {
            currentUserId = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        });
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Stand-in detail: the title a conversation shows (the kit sets it when a chat is opened). */
    public synchronized void setConversationTitle(Conversation.ConversationType type, String targetId, String title) {
        titles.put(key(type, targetId), title);
        Entry e = store().get(key(type, targetId));
        if (e != null) e.conversation.setConversationTitle(title);
    }

    /** Conversations of the current user that hold messages, latest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            for (Entry e : store().values()) list.add(e.conversation);
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    /** Up to count latest messages of a conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  final ResultCallback<List<Message>> callback) {
        final List<Message> list = new ArrayList<>();
        synchronized (this) {
            Entry e = store().get(key(type, targetId));
            if (e != null) {
                for (int i = e.messages.size() - 1; i >= 0 && list.size() < count; i--) list.add(e.messages.get(i));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId()) || message.getContent() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(message, ErrorCode.PARAMETER_ERROR);
                }
            });
            return;
        }
        synchronized (this) {
            String k = key(message.getConversationType(), message.getTargetId());
            Entry e = store().get(k);
            if (e == null) {
                e = new Entry();
                String title = titles.get(k);
                e.conversation = new Conversation(message.getConversationType(), message.getTargetId(),
                        title != null ? title : message.getTargetId());
                store().put(k, e);
            }
            message.setMessageId(nextMessageId++);
            message.setSenderUserId(currentUserId);
            message.setSentTime(System.currentTimeMillis());
            e.messages.add(message);
            e.conversation.setLatestMessage(message.getContent());
            e.conversation.setSentTime(message.getSentTime());
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE && currentUserId != null
                    && !currentUserId.equals(message.getTargetId())) {
                deliver(message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAttached(message);
                if (callback != null) callback.onSuccess(message);
                changed();
            }
        });
    }

    /** Puts a copy of a sent private message into the target's conversation with the sender. */
    private void deliver(Message sent) {
        Map<String, Entry> s = store(sent.getTargetId());
        String k = key(Conversation.ConversationType.PRIVATE, sent.getSenderUserId());
        Entry e = s.get(k);
        if (e == null) {
            e = new Entry();
            e.conversation = new Conversation(Conversation.ConversationType.PRIVATE, sent.getSenderUserId(),
                    sent.getSenderUserId());
            s.put(k, e);
        }
        Message m = Message.obtain(sent.getSenderUserId(), Conversation.ConversationType.PRIVATE, sent.getContent());
        m.setMessageId(nextMessageId++);
        m.setSenderUserId(sent.getSenderUserId());
        m.setSentTime(sent.getSentTime());
        e.messages.add(m);
        e.conversation.setLatestMessage(m.getContent());
        e.conversation.setSentTime(m.getSentTime());
        if (!unreceived.containsKey(sent.getTargetId())) unreceived.put(sent.getTargetId(), new ArrayList<Message>());
        unreceived.get(sent.getTargetId()).add(m);
    }

    /** Starts a customer-service session: it is at once open and answered by a human agent. */
    public void startCustomService(final String customServiceId, final ICustomServiceListener listener,
                                   CSCustomServiceInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new CustomServiceConfig(customServiceId));
                listener.onModeChanged(CustomServiceMode.CUSTOM_SERVICE_MODE_HUMAN);
            }
        });
    }

    /**
     * Stand-in detail: run on the main thread after each stored message, connection or change of a
     * user's name or portrait (the kit's views listen).
     */
    public void addMessageObserver(Runnable r) {
        observers.add(r);
    }

    public void removeMessageObserver(Runnable r) {
        observers.remove(r);
    }

    /** Stand-in detail: runs the observers (see addMessageObserver). */
    public void changed() {
        for (Runnable r : new ArrayList<>(observers)) r.run();
    }

    private Map<String, Entry> store() {
        return store(currentUserId);
    }

    private Map<String, Entry> store(String userId) {
        String user = userId == null ? "" : userId;
        Map<String, Entry> s = stores.get(user);
        if (s == null) {
            s = new LinkedHashMap<>();
            stores.put(user, s);
        }
        return s;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) statusListener.onChanged(status);
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
