/** Stand-in for the NetEase NIM SDK's MsgServiceObserve (the real SDK is not available here): keeps the message observers and tells them, on the main thread, about recent-contact changes and received messages. */
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgServiceObserve {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Observer<List<RecentContact>>> recentContactObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RecentContact>> deletedObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    /**
     * Observers added through observeMsgStatus are only kept and removed, since nothing in this
     * stub ever notifies them, unlike the NIM SDK, which reports message status changes to them.
     */
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();

    private MsgServiceObserve() {
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        keep(recentContactObservers, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        keep(deletedObservers, observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        keep(receiveObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        keep(statusObservers, observer, register);
    }

    void recentContactsChanged(List<RecentContact> changed) {
        tell(recentContactObservers, changed);
    }

    void recentContactDeleted(RecentContact contact) {
        tell(deletedObservers, contact);
    }

    /** The stand-in's messages carry nothing, so the observers get an empty list. */
    void messagesReceived() {
        tell(receiveObservers, Collections.<IMMessage>emptyList());
    }

    private static <T> void keep(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private <T> void tell(final List<Observer<T>> observers, final T event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : observers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
