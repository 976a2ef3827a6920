/*
 * Stand-in for the messaging SDK (NIM) and its server, in the app's own process: users, teams and
 * their members, and messages are kept in memory here. Sign-in is a plain stand-in: any non-empty
 * account with a non-empty token signs in; a new account becomes a user named after itself.
 * Messages sent to an account reach it when it signs in (as the SDK's offline messages do): the
 * observers of received messages are told of them once the sign-in has been answered.
 * The stand-in's own set-up calls (addUser, addTeam, removeMember) are for tests and tries.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {
    static final Map<String, User> users = new HashMap<>();
    static final Map<String, TeamImpl> teams = new HashMap<>();
    static final List<IMMessage> messages = new ArrayList<>();
    static final Map<Class<?>, List<Observer>> observers = new HashMap<>();
    private static final Map<String, Integer> delivered = new HashMap<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();
    static Context context;
    static String account;
    static MsgAttachmentParser parser;

    /** Starts the SDK; with a saved login it is signed in at once. */
    public static void init(Context ctx, LoginInfo info) {
        context = ctx.getApplicationContext();
        account = null;
        observers.clear();
        if (info != null && signIn(info) != 200) {
            account = null;
        }
    }

    /**
     * Each service here is a plain class, built once through its no-argument constructor and then
     * cached; in the SDK the service types are interfaces that the SDK itself serves.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            try {
                s = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            services.put(clazz, s);
        }
        return (T) s;
    }

    /**
     * Only UNLOGIN or LOGINED comes out here, and LOGINING is never returned, unlike the SDK,
     * which also reports states such as connecting or kicked out.
     */
    public static StatusCode getStatus() {
        return account == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }

    // ---- the stand-in's own: state of the server ----

    public static String getAccount() {
        return account;
    }

    public static Context getContext() {
        return context;
    }

    public static MsgAttachmentParser getParser() {
        return parser;
    }

    public static void setParser(MsgAttachmentParser p) {
        parser = p;
    }

    public static int signIn(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return 302;
        }
        addUser(info.getAccount(), null, null);
        account = info.getAccount();
        notify(StatusCode.class, StatusCode.LOGINED);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver();
                    }
                });
            }
        });
        return 200;
    }

    /** Tells the receive observers of the messages sent to the signed-in user since it last got any. */
    static void deliver() {
        if (account == null) {
            return;
        }
        Integer from = delivered.get(account);
        List<IMMessage> list = new ArrayList<>();
        for (int i = from == null ? 0 : from; i < messages.size(); i++) {
            IMMessage m = messages.get(i);
            boolean toMe = m.getSessionType() == com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P
                    ? account.equals(m.getToAccount()) : getMember(m.getToAccount(), account) != null;
            if (toMe && !account.equals(m.getFromAccount()) && !com.netease.nimlib.sdk.msg.MsgService.ignored(m)) {
                list.add(m);
            }
        }
        delivered.put(account, messages.size());
        if (!list.isEmpty()) {
            notify(com.netease.nimlib.sdk.msg.MsgServiceObserve.class, list);
        }
    }

    public static void signOut() {
        account = null;
        notify(StatusCode.class, StatusCode.UNLOGIN);
    }

    /** Adds (or renames) a user; a null name keeps the account as the name. */
    public static NimUserInfo addUser(String acc, String name, String avatar) {
        User u = users.get(acc);
        if (u == null) {
            users.put(acc, u = new User(acc));
        }
        if (name != null) {
            u.name = name;
        }
        if (avatar != null) {
            u.avatar = avatar;
        }
        if (name != null || avatar != null) {
            notify(NimUserInfo.class, java.util.Collections.singletonList(u));
        }
        return u;
    }

    public static List<String> getUserAccounts() {
        List<String> list = new ArrayList<>(users.keySet());
        java.util.Collections.sort(list);
        return list;
    }

    public static List<Team> getTeams() {
        return new ArrayList<Team>(teams.values());
    }

    public static List<TeamMember> getMembers(String tid) {
        TeamImpl t = teams.get(tid);
        return t == null ? new ArrayList<TeamMember>() : new ArrayList<TeamMember>(t.members.values());
    }

    public static NimUserInfo getUser(String acc) {
        return acc == null ? null : users.get(acc);
    }

    /** Adds a team made by creator, with the other accounts as plain members. */
    public static Team addTeam(String tid, String name, String creator, String... members) {
        TeamImpl t = new TeamImpl(tid, name, creator);
        teams.put(tid, t);
        addUser(creator, null, null);
        t.members.put(creator, new Member(tid, creator, TeamMemberType.Owner));
        for (String m : members) {
            addUser(m, null, null);
            t.members.put(m, new Member(tid, m, TeamMemberType.Normal));
        }
        return t;
    }

    public static void setMemberType(String tid, String acc, TeamMemberType type) {
        teams.get(tid).members.get(acc).type = type;
    }

    public static void addMember(String tid, String acc) {
        teams.get(tid).members.put(acc, new Member(tid, acc, TeamMemberType.Normal));
    }

    public static void removeMember(String tid, String acc) {
        teams.get(tid).members.remove(acc);
    }

    public static Team getTeam(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    public static TeamMember getMember(String tid, String acc) {
        TeamImpl t = teams.get(tid);
        return t == null ? null : t.members.get(acc);
    }

    public static void observe(Class<?> kind, Observer observer, boolean register) {
        List<Observer> list = observers.get(kind);
        if (list == null) {
            observers.put(kind, list = new ArrayList<>());
        }
        if (register) {
            list.add(observer);
        } else {
            list.remove(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public static void notify(Class<?> kind, Object event) {
        List<Observer> list = observers.get(kind);
        if (list != null) {
            for (Observer o : new ArrayList<>(list)) {
                o.onEvent(event);
            }
        }
    }

    public static List<IMMessage> getMessages() {
        return messages;
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static class User implements NimUserInfo {
        final String account;
        String name;
        String avatar;

        User(String account) {
            this.account = account;
            this.name = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }

    static class TeamImpl implements Team {
        final String id;
        final String name;
        final String creator;
        final Map<String, Member> members = new LinkedHashMap<>();

        TeamImpl(String id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }

        @Override
        public boolean isMyTeam() {
            return account != null && members.containsKey(account);
        }
    }

    static class Member implements TeamMember {
        final String tid;
        final String account;
        TeamMemberType type;

        Member(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public TeamMemberType getType() {
            return type;
        }
    }
}
