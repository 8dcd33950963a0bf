/** Stand-in for the NetEase NIM SDK's MsgService (the real SDK is not available here): the in-memory recent-contacts list, newest first. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MsgService {

    private final LinkedList<RecentContact> contacts = new LinkedList<>();

    private MsgService() {
    }

    public List<RecentContact> queryRecentContactsBlock() {
        synchronized (contacts) {
            return new ArrayList<>(contacts);
        }
    }

    /** Removes the conversation and tells the observeRecentContactDeleted observers. */
    public void deleteRecentContact(RecentContact contact) {
        if (contact == null || !remove(contact.getContactId(), contact.getSessionType())) {
            return;
        }
        NIMClient.getService(MsgServiceObserve.class).recentContactDeleted(contact);
    }

    /**
     * Adds the conversation at the top (or moves it there) and tells the observeRecentContact
     * observers. NimUIKit calls it when a session is started; it is not public because the SDK's
     * MsgService has no such member for the app.
     */
    private void record(String contactId, SessionTypeEnum type) {
        if (contactId == null || type == null) {
            return;
        }
        RecentContact contact = new Contact(contactId, type);
        synchronized (contacts) {
            remove(contactId, type);
            contacts.addFirst(contact);
        }
        NIMClient.getService(MsgServiceObserve.class).recentContactsChanged(Collections.singletonList(contact));
    }

    private boolean remove(String contactId, SessionTypeEnum type) {
        synchronized (contacts) {
            for (Iterator<RecentContact> it = contacts.iterator(); it.hasNext(); ) {
                RecentContact c = it.next();
                if (c.getContactId().equals(contactId) && c.getSessionType() == type) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Contact implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        /** No messages arrive in the stand-in, so nothing is ever unread. */
        @Override
        public int getUnreadCount() {
            return 0;
        }
    }
}
