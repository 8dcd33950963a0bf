/** Stand-in for the NetEase NIM SDK's MsgService (the real SDK is not available here): the in-memory recent-contacts list, newest first, with each one's unread count. */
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

    private final LinkedList<Contact> contacts = new LinkedList<>();

    private MsgService() {
    }

    public List<RecentContact> queryRecentContactsBlock() {
        synchronized (contacts) {
            return new ArrayList<>(contacts);
        }
    }

    /** Removes the conversation and tells the observeRecentContactDeleted observers. */
    public void deleteRecentContact(RecentContact contact) {
        if (contact == null || remove(contact.getContactId(), contact.getSessionType()) == null) {
            return;
        }
        NIMClient.getService(MsgServiceObserve.class).recentContactDeleted(contact);
    }

    /**
     * A session is opened (not an SDK member: NimUIKit of the stand-in calls it): the conversation
     * goes to the top, read, and the observeRecentContact observers are told.
     */
    public void record(String contactId, SessionTypeEnum type) {
        update(contactId, type, false);
    }

    /**
     * A message arrives from another user or a team (not an SDK member: the IM server is not here,
     * so this is how one arrives): the conversation goes to the top with one more unread message.
     */
    public void receive(String contactId, SessionTypeEnum type) {
        if (update(contactId, type, true)) {
            NIMClient.getService(MsgServiceObserve.class).messagesReceived();
        }
    }

    private boolean update(String contactId, SessionTypeEnum type, boolean unread) {
        if (contactId == null || type == null) {
            return false;
        }
        Contact contact;
        synchronized (contacts) {
            Contact old = remove(contactId, type);
            contact = new Contact(contactId, type, unread ? (old == null ? 0 : old.unreadCount) + 1 : 0);
            contacts.addFirst(contact);
        }
        NIMClient.getService(MsgServiceObserve.class).recentContactsChanged(Collections.<RecentContact>singletonList(contact));
        return true;
    }

    private Contact remove(String contactId, SessionTypeEnum type) {
        synchronized (contacts) {
            for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
                Contact c = it.next();
                if (c.contactId.equals(contactId) && c.sessionType == type) {
                    it.remove();
                    return c;
                }
            }
            return null;
        }
    }

    private static final class Contact implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private final int unreadCount;

        Contact(String contactId, SessionTypeEnum sessionType, int unreadCount) {
            this.contactId = contactId;
            this.sessionType = sessionType;
            this.unreadCount = unreadCount;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
