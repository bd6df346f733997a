// Stand-in for Google Play Games services (no registry serves it): the small loopback relay that
// carries rooms, auto-match, invitations and reliable messages between instances, and one
// client's link to it. Host and port come from the system properties bgnj.relay.host (default
// 127.0.0.1) and bgnj.relay.port (default 47147). A client that finds no relay listening starts
// one in its own process; `main` runs one alone. Lines are tab-separated words; message bytes go
// as Base64. Client to relay: HELLO id name, CREATE variant invitee|-, JOIN room, DECLINE room,
// LEAVE room, MSG room participant data. Relay to client: CREATED room, JOINED room,
// FAILED room, CONNECTED room creator id name id name, INVITE room id name, REMOVED room,
// DECLINED room id, LEFT room id, MSG room participant data. A participant id is "p_" + player
// id. Listener callbacks run on the main thread.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Relay {
    public OnInvitationReceivedListener invitationListener;
    /** An invitation that came before a listener was registered (one at sign-in); handed on at registration. */
    public Invitation pendingInvitation;
    private final GoogleApiClient client;
    private final Socket socket;
    private final PrintWriter out;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, RoomConfig> configs = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private RoomConfig pending;
    private int token;

    public Relay(GoogleApiClient client) {
        this.client = client;
        try {
            socket = open();
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("relay not reachable", e);
        }
        Thread reader = new Thread(this::read, "relay-client");
        reader.setDaemon(true);
        reader.start();
        send("HELLO", client.playerId, client.playerName);
    }

    private static String host() {
        return System.getProperty("bgnj.relay.host", "127.0.0.1");
    }

    private static int port() {
        return Integer.getInteger("bgnj.relay.port", 47147);
    }

    private static Socket open() throws IOException {
        try {
            return new Socket(host(), port());
        } catch (IOException none) {
            try {
                startServer();
            } catch (IOException taken) {
                // another instance started it meanwhile
            }
            return new Socket(host(), port());
        }
    }

    public synchronized void send(String... words) {
        out.print(String.join("\t", words) + "\n");
        out.flush();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public void create(RoomConfig config) {
        pending = config;
        // Only the variant and the first invitee go to the relay, so a room here never holds more
        // than two players. Google Play Games services sends an invitation to every listed
        // invitee.
        send("CREATE", String.valueOf(config.variant), config.invitees.isEmpty() ? "-" : config.invitees.get(0));
    }

    public void join(RoomConfig config) {
        pending = config;
        send("JOIN", config.invitationId);
    }

    public void leave(final RoomUpdateListener listener, final String roomId) {
        send("LEAVE", roomId);
        configs.remove(roomId);
        rooms.remove(roomId);
        // onLeftRoom is posted with STATUS_OK at once, without waiting for the relay to confirm.
        // Google Play Games services calls it only once leaving has completed.
        main.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
    }

    public int sendMessage(final RealTimeMultiplayer.ReliableMessageSentCallback callback, byte[] data,
                           String roomId, final String recipient) {
        if (!rooms.containsKey(roomId)) return -1;
        send("MSG", roomId, recipient, Base64.getEncoder().encodeToString(data));
        final int id = ++token;
        // The callback gets STATUS_OK straight away, before the relay has delivered anything.
        // Google Play Games services reports the status only after the recipient acknowledges the
        // message or delivery fails.
        if (callback != null) main.post(() -> callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, id, recipient));
        return id;
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] w = line.split("\t", -1);
                main.post(() -> dispatch(w));
            }
        } catch (IOException closed) {
            // the link ends with the client
        }
        main.post(() -> client.connectionLost(this));
    }

    private static Participant participant(String playerId, String name) {
        // A participant id here is the player id with "p_" in front, the same in every room.
        // Google Play Games services gives opaque participant ids that belong to a single room.
        return new Participant("p_" + playerId, playerId, name);
    }

    private void dispatch(String[] w) {
        String roomId = w[1];
        RoomConfig config = configs.get(roomId);
        Room room = rooms.get(roomId);
        switch (w[0]) {
            case "CREATED":
            case "JOINED":
            case "FAILED":
                config = pending;
                pending = null;
                if (config == null) return;
                if (w[0].equals("FAILED")) {
                    config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED, null);
                    return;
                }
                room = new Room(roomId, null, Collections.singletonList(participant(client.playerId, client.playerName)));
                configs.put(roomId, config);
                rooms.put(roomId, room);
                if (w[0].equals("CREATED")) config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
                else config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
                return;
            case "CONNECTED":
                if (config == null) return;
                List<Participant> list = new ArrayList<>();
                for (int i = 3; i + 1 < w.length; i += 2) list.add(participant(w[i], w[i + 1]));
                room = new Room(roomId, "p_" + w[2], list);
                rooms.put(roomId, room);
                // When the peers arrive, only onRoomConnected is called. The status listener hears
                // no onConnectedToRoom or onPeersConnected here, though Google Play Games services
                // sends both as peers connect.
                config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                return;
            case "INVITE":
                if (invitationListener != null) invitationListener.onInvitationReceived(new Invitation(roomId, participant(w[2], w[3])));
                else pendingInvitation = new Invitation(roomId, participant(w[2], w[3]));
                return;
            case "REMOVED":
                if (pendingInvitation != null && pendingInvitation.getInvitationId().equals(roomId)) pendingInvitation = null;
                if (invitationListener != null) invitationListener.onInvitationRemoved(roomId);
                return;
            case "DECLINED":
                if (config != null && config.statusListener != null) config.statusListener.onPeerDeclined(room, Collections.singletonList("p_" + w[2]));
                return;
            case "LEFT":
                if (config != null && config.statusListener != null) config.statusListener.onPeerLeft(room, Collections.singletonList("p_" + w[2]));
                return;
            case "MSG":
                if (config != null && config.messageListener != null) config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(w[2], Base64.getDecoder().decode(w[3])));
                return;
            default:
        }
    }

    // ---- the relay itself ----

    private static final class ServerRoom {
        final String id;
        final String creator;
        final int variant;
        String invitee;
        final List<String> members = new ArrayList<>();
        boolean connected;

        ServerRoom(String id, String creator, int variant, String invitee) {
            this.id = id;
            this.creator = creator;
            this.variant = variant;
            this.invitee = invitee;
            members.add(creator);
        }
    }

    /** Runs a relay alone, on the host and port of the settings, until the process ends. */
    public static void main(String[] args) throws IOException, InterruptedException {
        startServer().join();
    }

    private static Thread startServer() throws IOException {
        return new Server().start();
    }

    /** The relay: its players and rooms. */
    private static final class Server {
        private final Map<String, PrintWriter> players = new HashMap<>();
        private final Map<String, String> names = new HashMap<>();
        private final Map<String, ServerRoom> serverRooms = new LinkedHashMap<>();
        private int nextRoom;

        private Thread start() throws IOException {
            final ServerSocket server = new ServerSocket(port(), 50, InetAddress.getByName(host()));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(() -> serve(s), "relay-peer");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "relay");
            t.setDaemon(true);
            t.start();
            return t;
        }

        private void serve(Socket s) {
            String id = null;
            PrintWriter w = null;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                w = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                for (String line; (line = in.readLine()) != null; ) {
                    String[] a = line.split("\t", -1);
                    if (a[0].equals("HELLO")) {
                        id = a[1];
                        hello(id, a[2], w);
                    } else if (id != null) {
                        handle(id, a);
                    }
                }
            } catch (IOException ended) {
                // the peer went away
            }
            if (id != null) gone(id, w);
        }

        private void tell(String playerId, String... words) {
            PrintWriter w = players.get(playerId);
            if (w != null) {
                w.print(String.join("\t", words) + "\n");
                w.flush();
            }
        }

        private synchronized void hello(String id, String name, PrintWriter w) {
            players.put(id, w);
            names.put(id, name);
            for (ServerRoom r : serverRooms.values()) {
                if (id.equals(r.invitee) && !r.connected) tell(id, "INVITE", r.id, r.creator, names.get(r.creator));
            }
        }

        private synchronized void handle(String id, String[] a) {
            ServerRoom r = serverRooms.get(a.length > 1 ? a[1] : "");
            switch (a[0]) {
                case "CREATE":
                    int variant = Integer.parseInt(a[1]);
                    if (a[2].equals("-")) {
                        for (ServerRoom w : serverRooms.values()) {
                            if (w.invitee == null && !w.connected && w.variant == variant && !w.creator.equals(id)) {
                                w.members.add(id);
                                tell(id, "CREATED", w.id);
                                connect(w);
                                return;
                            }
                        }
                    }
                    r = new ServerRoom("room" + (++nextRoom), id, variant, a[2].equals("-") ? null : a[2]);
                    serverRooms.put(r.id, r);
                    tell(id, "CREATED", r.id);
                    if (r.invitee != null) tell(r.invitee, "INVITE", r.id, id, names.get(id));
                    return;
                case "JOIN":
                    if (r == null || r.connected || !id.equals(r.invitee)) {
                        tell(id, "FAILED", a[1]);
                        return;
                    }
                    r.members.add(id);
                    tell(id, "JOINED", r.id);
                    connect(r);
                    return;
                case "DECLINE":
                    if (r != null && id.equals(r.invitee) && !r.connected) {
                        r.invitee = "";
                        tell(r.creator, "DECLINED", r.id, id);
                    }
                    return;
                case "LEAVE":
                    if (r != null) leaveRoom(r, id);
                    return;
                case "MSG":
                    if (r != null && r.members.contains(id) && r.members.contains(a[2].substring(2))) {
                        tell(a[2].substring(2), "MSG", r.id, "p_" + id, a[3]);
                    }
                    return;
                default:
            }
        }

        private void connect(ServerRoom r) {
            r.connected = true;
            List<String> words = new ArrayList<>(Arrays.asList("CONNECTED", r.id, r.creator));
            for (String m : r.members) {
                words.add(m);
                words.add(names.get(m));
            }
            for (String m : r.members) tell(m, words.toArray(new String[0]));
        }

        private void leaveRoom(ServerRoom r, String id) {
            if (!r.members.remove(id)) return;
            if (!r.connected && r.invitee != null && !r.invitee.isEmpty()) tell(r.invitee, "REMOVED", r.id);
            for (String m : r.members) tell(m, "LEFT", r.id, id);
            if (r.members.isEmpty() || !r.connected) serverRooms.remove(r.id);
        }

        private synchronized void gone(String id, PrintWriter w) {
            if (players.get(id) != w) return;
            for (ServerRoom r : new ArrayList<>(serverRooms.values())) leaveRoom(r, id);
            players.remove(id);
        }
    }
}
