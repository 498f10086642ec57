// Part of the backend replacement (see Backend): what the app's backend does on the IM server (a user's profile,
// creating, changing and dismissing groups) goes to the IM stand-in, LocalImServer, when the app runs in this process.
// Run as its own program the backend has no IM server beside it (no android classes), and this is skipped.
package backend;

import com.tencent.imsdk.LocalImServer;

import backend.Store.User;

final class Im {

    private Im() {
    }

    static void profile(User u) {
        run(() -> LocalImServer.get().setProfile(String.valueOf(u.id), u.nick, Oss.url(u.avatar)));
    }

    static void createGroup(String groupId, String type, String name, int owner, String faceUrl, String introduction) {
        run(() -> {
            LocalImServer.get().createGroup(groupId, type, name, String.valueOf(owner), null);
            if (faceUrl != null || introduction != null) {
                LocalImServer.get().updateGroup(groupId, null, faceUrl, introduction);
            }
        });
    }

    static void updateGroup(String groupId, String name, String faceUrl, String introduction) {
        run(() -> LocalImServer.get().updateGroup(groupId, name, faceUrl, introduction));
    }

    static void dismissGroup(String groupId) {
        run(() -> LocalImServer.get().dismissGroup(groupId));
    }

    private static void run(Runnable r) {
        try {
            r.run();
        } catch (LinkageError e) {
            // no IM stand-in in this process
        } catch (RuntimeException e) {
            System.err.println("backend: the IM server refused: " + e);
        }
    }
}
