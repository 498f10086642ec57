// Part of the backend replacement (see Backend): stands in for the multiplayer room server (a game's server, not to be
// had): RoomApi's paths (create, join, quit, kick, owner, layer control, history, lists; status 0 is success) and a
// plain websocket that accepts a member, keeps what each member sends as the room's history and passes it on to the
// other members. The websocket listens on its own loopback port, handed out as the room's serverAddress.
package backend;

import static backend.Backend.m;
import static backend.Backend.status;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend.Fail;
import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.User;

final class Rooms {

    /** Room server status: success, already in the room, VIP needed, failure. */
    static final int OK = 0, ALREADY_IN = 51, NEED_VIP = 100, FAILED = -1;
    /** Players a room may have without VIP; a room's life and what extending adds, in seconds. */
    static final int FREE_PLAYERS = 4, LIFE = 2 * 3600, EXTEND = 3600;
    private static final Pattern PATH = Pattern.compile("room/(\\d+)/(join|quit|destroy|extendDate|kick|changeOwner"
            + "|control/apply/(\\d+)|control/deal/(\\d+)|control/release/(\\d+)|msg/list)");

    static final class Room {
        int id, userId, currOwnerId, userLimit, type, allowWatch, paintVersion, status, seq, applySeq;
        String name, pwd, nick;
        long createTime, expireTime;
        /** Members by user id: their layer, and whether their socket is open. */
        final Map<Integer, int[]> members = new LinkedHashMap<>();
        final Set<Integer> kicked = new LinkedHashSet<>();
        /** Layer holders by layer, and open applications: id to {user, layer}. */
        final Map<Integer, Integer> controls = new LinkedHashMap<>();
        final Map<Integer, int[]> applies = new LinkedHashMap<>();
        /** What members sent: type, seq, user, data (base64). */
        final List<Object[]> history = new ArrayList<>();
    }

    private static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private static int nextId;
    private static WsServer ws;

    private Rooms() {
    }

    static synchronized void reset() {
        for (int id : rooms.keySet()) {
            Im.dismissGroup("room" + id);
        }
        rooms.clear();
        nextId = 0;
    }

    static synchronized void stopSockets() {
        if (ws != null) {
            ws.close();
            ws = null;
        }
    }

    static synchronized Object handle(Store d, Req r) {
        try {
            return route(d, r);
        } catch (Fail f) {
            return status(f.status, f.getMessage());
        }
    }

    private static Object route(Store d, Req r) {
        if (r.path.equals("room/search")) {
            String keyword = r.s("keyword", "").trim();
            return list(d, r, x -> x.status == 0 && (keyword.isEmpty() || x.name.contains(keyword)
                    || String.valueOf(x.id).equals(keyword)));
        }
        User me = d.user(r.i("userId", r.sessionUserId));
        if (me == null || (r.token != null && Accounts.session(d, r) != me)) {
            throw new Fail(50, "please log in again");
        }
        if (r.path.equals("room/create")) {
            return create(d, r, me);
        }
        if (r.path.equals("room/joinedRoom/list")) {
            boolean owned = r.i("status") == 1;
            return list(d, r, x -> x.status == 0 && (owned ? x.currOwnerId == me.id : x.members.containsKey(me.id)));
        }
        Matcher mt = PATH.matcher(r.path);
        if (!mt.matches()) {
            throw new Fail(FAILED, "no such path");
        }
        Room room = rooms.get(Integer.parseInt(mt.group(1)));
        if (room == null || room.status != 0 || room.expireTime < System.currentTimeMillis()) {
            throw new Fail(FAILED, "the room is closed");
        }
        String action = mt.group(2);
        if (action.equals("join")) {
            return join(room, r, me);
        }
        if (!room.members.containsKey(me.id)) {
            throw new Fail(FAILED, "not in the room");
        }
        boolean owner = room.currOwnerId == me.id;
        switch (action.replaceAll("/\\d+$", "")) {
            case "quit" -> {
                leave(room, me.id);
                return status(OK, "");
            }
            case "destroy", "extendDate", "kick", "changeOwner" -> {
                if (!owner) {
                    throw new Fail(FAILED, "only the room's owner does this");
                }
                if (action.equals("destroy")) {
                    room.status = 1;
                    Im.dismissGroup("room" + room.id);
                    if (ws != null) {
                        ws.closeRoom(room.id, 0);
                    }
                } else if (action.equals("extendDate")) {
                    room.expireTime += EXTEND * 1000L;
                } else if (action.equals("kick")) {
                    int out = member(room, r.i("kickedUserId"));
                    leave(room, out);
                    room.kicked.add(out);
                    if (ws != null) {
                        ws.closeRoom(room.id, out);
                    }
                } else {
                    room.currOwnerId = member(room, r.i("changeTo"));
                }
                return status(OK, "");
            }
            case "control/apply" -> {
                int layer = Integer.parseInt(mt.group(3));
                Integer holder = room.controls.get(layer);
                if (holder == null || holder == me.id) {
                    room.controls.put(layer, me.id);
                } else {
                    room.applies.put(++room.applySeq, new int[]{me.id, layer});
                }
                return status(OK, "");
            }
            case "control/deal" -> {
                int[] apply = room.applies.get(Integer.parseInt(mt.group(4)));
                if (apply == null || (room.controls.getOrDefault(apply[1], me.id) != me.id && !owner)) {
                    throw new Fail(FAILED, "no such application");
                }
                room.applies.remove(Integer.parseInt(mt.group(4)));
                if (r.i("action") == 1 && room.members.containsKey(apply[0])) {
                    room.controls.put(apply[1], apply[0]);
                }
                return status(OK, "");
            }
            case "control/release" -> {
                room.controls.remove(Integer.parseInt(mt.group(5)), me.id);
                return status(OK, "");
            }
            default -> {
                int start = r.i("startSeq");
                int size = r.i("pageSize");
                List<Map<String, Object>> items = new ArrayList<>();
                for (Object[] h : room.history) {
                    if ((Integer) h[1] > start && (size <= 0 || items.size() < size)) {
                        items.add(m("type", h[0], "seq", h[1], "userId", h[2], "data", h[3]));
                    }
                }
                return status(OK, "", "data", items);
            }
        }
    }

    private static Object create(Store d, Req r, User me) {
        int limit = r.i("userLimit", 2);
        if (limit < 2 || limit > 8) {
            throw new Fail(FAILED, "a room takes 2 to 8 players");
        }
        if (limit > FREE_PLAYERS && Views.vipId(me) < 1) {
            throw new Fail(NEED_VIP, "rooms for more than " + FREE_PLAYERS + " players are for VIP members");
        }
        String name = r.s("name", "").trim();
        if (name.isEmpty()) {
            throw new Fail(FAILED, "name the room");
        }
        Room room = new Room();
        room.id = ++nextId;
        room.name = name;
        room.userId = room.currOwnerId = me.id;
        room.nick = r.s("nick", me.nick);
        room.userLimit = limit;
        room.pwd = r.s("pwd", "");
        room.type = r.i("type");
        room.allowWatch = r.i("allowWatch");
        room.paintVersion = r.i("paintVersion");
        room.createTime = System.currentTimeMillis();
        room.expireTime = room.createTime + LIFE * 1000L;
        room.members.put(me.id, new int[]{1, 0});
        rooms.put(room.id, room);
        Im.createGroup("room" + room.id, "ChatRoom", room.name, me.id, null, null);
        return status(OK, "", "data", address(room));
    }

    private static Object join(Room room, Req r, User me) {
        if (room.members.containsKey(me.id)) {
            return status(ALREADY_IN, "already in the room", "data", address(room));
        }
        if (room.kicked.contains(me.id)) {
            throw new Fail(FAILED, "you were asked to leave this room");
        }
        if (!room.pwd.isEmpty() && !room.pwd.equals(r.s("pwd"))) {
            throw new Fail(FAILED, "wrong room password");
        }
        if (room.members.size() >= room.userLimit) {
            throw new Fail(FAILED, "the room is full");
        }
        int layer = room.members.values().stream().mapToInt(x -> x[0]).max().orElse(0) + 1;
        room.members.put(me.id, new int[]{layer, 0});
        return status(OK, "", "data", address(room));
    }

    /** A member leaves: their layers are free, and the next member owns the room when the owner left. */
    private static void leave(Room room, int userId) {
        room.members.remove(userId);
        room.controls.values().removeIf(v -> v == userId);
        room.applies.values().removeIf(a -> a[0] == userId);
        if (room.currOwnerId == userId && !room.members.isEmpty()) {
            room.currOwnerId = room.members.keySet().iterator().next();
        }
    }

    private static int member(Room room, int userId) {
        if (!room.members.containsKey(userId)) {
            throw new Fail(FAILED, "not in the room");
        }
        return userId;
    }

    private static Map<String, Object> address(Room room) {
        if (ws == null) {
            ws = new WsServer();
        }
        return m("roomId", room.id, "groupId", "room" + room.id,
                "serverAddress", "ws://127.0.0.1:" + ws.port() + "/room/" + room.id + "/");
    }

    private static Object list(Store d, Req r, java.util.function.Predicate<Room> which) {
        List<Room> list = new ArrayList<>();
        for (Room x : rooms.values()) {
            if (x.expireTime > System.currentTimeMillis() && which.test(x)) {
                list.add(x);
            }
        }
        list.sort(Comparator.comparingLong(x -> -x.createTime));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Room x : new Page<>(list, r, 20).items) {
            User owner = d.user(x.currOwnerId);
            out.add(m("id", x.id, "name", x.name, "userId", x.userId, "currOwnerId", x.currOwnerId,
                    "nick", owner == null ? x.nick : owner.nick, "avatar", owner == null ? null : Oss.url(owner.avatar),
                    "groupId", "room" + x.id, "type", x.type, "allowWatch", x.allowWatch, "status", x.status,
                    "paintVersion", x.paintVersion, "userLimit", x.userLimit, "joinedUserCount", x.members.size(),
                    "createTime", Store.time(x.createTime), "expireTime", Store.time(x.expireTime),
                    "lastSecond", (int) ((x.expireTime - System.currentTimeMillis()) / 1000), "vipOnly", 0));
        }
        return status(OK, "", "data", out);
    }

    /** A frame a member sent: kept in the room's history and passed on to the other members online. */
    private static synchronized List<Integer> received(int roomId, int userId, int opcode, byte[] data) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return List.of();
        }
        room.history.add(new Object[]{opcode, ++room.seq, userId, Base64.getEncoder().encodeToString(data)});
        List<Integer> others = new ArrayList<>(room.members.keySet());
        others.remove(Integer.valueOf(userId));
        return others;
    }

    private static synchronized boolean online(int roomId, int userId, boolean on) {
        Room room = rooms.get(roomId);
        if (room == null || room.status != 0 || !room.members.containsKey(userId)) {
            return false;
        }
        room.members.get(userId)[1] = on ? 1 : 0;
        return true;
    }

    /** A plain websocket server (RFC 6455) on a loopback port: /room/{roomId}/{roomId}{userId}. */
    private static final class WsServer {
        private final ServerSocket server;
        /** Open sockets by room, then by user. */
        private final Map<Integer, Map<Integer, Socket>> sockets = new ConcurrentHashMap<>();

        WsServer() {
            try {
                server = new ServerSocket(Integer.getInteger("backend.ws_port", 0), 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("room socket: no port", e);
            }
            Thread t = new Thread(this::accept, "room-ws");
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return server.getLocalPort();
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            sockets.values().forEach(room -> room.values().forEach(Rooms.WsServer::quietClose));
        }

        /** Closes the sockets of a room (userId 0) or of one member. */
        void closeRoom(int roomId, int userId) {
            Map<Integer, Socket> room = sockets.getOrDefault(roomId, Map.of());
            for (Map.Entry<Integer, Socket> e : room.entrySet()) {
                if (userId == 0 || e.getKey() == userId) {
                    try {
                        send(e.getValue(), 8, new byte[]{3, (byte) 0xE8});
                    } catch (IOException ignored) {
                        // the socket is gone already
                    }
                    quietClose(e.getValue());
                }
            }
        }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "room-ws-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket s) {
            int roomId = 0;
            int userId = 0;
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String[] head = readHead(in).split("\r\n");
                String path = head[0].split(" ")[1];
                String key = null;
                for (String h : head) {
                    if (h.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = h.substring(h.indexOf(':') + 1).trim();
                    }
                }
                Matcher mt = Pattern.compile("/room/(\\d+)/(\\d+)").matcher(path);
                if (mt.find() && mt.group(2).startsWith(mt.group(1)) && mt.group(2).length() > mt.group(1).length()) {
                    roomId = Integer.parseInt(mt.group(1));
                    userId = Integer.parseInt(mt.group(2).substring(mt.group(1).length()));
                }
                if (key == null || !online(roomId, userId, true)) {
                    s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    s.close();
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                        + "Connection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                sockets.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>()).put(userId, s);
                frames(in, s, roomId, userId);
            } catch (Exception e) {
                // the member went away
            } finally {
                if (roomId > 0) {
                    sockets.getOrDefault(roomId, new ConcurrentHashMap<>()).remove(userId, s);
                    online(roomId, userId, false);
                }
                quietClose(s);
            }
        }

        private void frames(DataInputStream in, Socket s, int roomId, int userId) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOpcode = 0;
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                int opcode = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                // A frame that comes without a mask is read and passed on as it is, unlike RFC
                // 6455, under which a server closes the connection when a client sends an unmasked
                // frame.
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    send(s, 8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    send(s, 10, payload);
                } else if (opcode == 0 || opcode == 1 || opcode == 2) {
                    if (opcode != 0) {
                        messageOpcode = opcode;
                        message.reset();
                    }
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        byte[] data = message.toByteArray();
                        for (int other : received(roomId, userId, messageOpcode, data)) {
                            Socket to = sockets.getOrDefault(roomId, Map.of()).get(other);
                            if (to != null) {
                                try {
                                    send(to, messageOpcode, data);
                                } catch (IOException ignored) {
                                    // that member went away
                                }
                            }
                        }
                    }
                }
            }
        }

        private static String readHead(InputStream in) throws IOException {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                head.write(c);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            return head.toString(StandardCharsets.ISO_8859_1);
        }

        private static void send(Socket s, int opcode, byte[] data) throws IOException {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(0x80 | opcode);
                if (data.length < 126) {
                    out.write(data.length);
                } else if (data.length < 65536) {
                    out.write(126);
                    out.write(data.length >> 8);
                    out.write(data.length & 0xFF);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) {
                        out.write((int) ((long) data.length >> (8 * i)) & 0xFF);
                    }
                }
                out.write(data);
                out.flush();
            }
        }

        private static void quietClose(Socket s) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }
}
