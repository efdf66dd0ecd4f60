import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommContentInfoMsg;
import net.quaritor.comm.CommDevConfigMsg;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommMsgHeaderOnly;
import net.quaritor.comm.CommPulseMsg;
import net.quaritor.comm.CommRCMsg;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.GeneralReqType;
import net.quaritor.comm.ServerFlag;
import net.quaritor.comm.SignatureVerifier;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.remotecontrol.PocketComm;
import net.quaritor.remotecontrol.PocketCommMsg;
import net.quaritor.remotecontrol.SotiCommandSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the agent's management server, for runs and tests on this machine. Plain TCP (the agent's
 * Comm/TLS=false), or TLS with the key and certificate of a PKCS12 key store (--tls-keystore, --tls-password); one
 * agent at a time, wire format and messages from the project's own classes.
 *
 * <pre>
 * java -cp CLASSPATH stubs/mgmt-server/StandInManagementServer.java [--port N] [--bind ADDR]
 *      [--tls-keystore FILE.p12 --tls-password PW] [--pulse-ms N] [--config KEY=VALUE]... [--send COMMAND]... [--input FILE] [--record FILE]
 * </pre>
 * Port 0 (the default) takes a free port; the chosen one is printed as "listening on ADDR:PORT". On each
 * connection it sends the device configuration (23, as a request the agent echoes) and error code 0 (21),
 * pulses (3) every --pulse-ms, echoes the agent's pulses and answers its script (28) and general (38)
 * requests, then sends the commands. Commands, one per --send or a line of --input:
 * <ul>
 *   <li>{@code script TEXT}: a script (28)</li>
 *   <li>{@code devinfo}: a device-info request (22)</li>
 *   <li>{@code error CODE}: an error message (21)</li>
 *   <li>{@code config KEY=VALUE[;KEY=VALUE...]}: another device configuration (23)</li>
 *   <li>{@code drop}: closes the connection (the agent should reconnect)</li>
 *   <li>{@code await TYPE}: reads what the agent sends (recording and answering it as usual) until a message of
 *   that type arrives, then goes on with the next command; e.g. {@code await 26} then {@code error 0}
 *   acknowledges the agent's status reports</li>
 *   <li>{@code wait MS}: waits that long before the next command</li>
 *   <li>{@code size N}: only a frame's size field, saying N bytes follow, and nothing after it</li>
 *   <li>{@code rc open [COMMAND...]}: opens a remote-control session (100); the named pocket commands go with the
 *   request</li>
 *   <li>{@code rc COMMAND}: a pocket command of the session, as a raw buffer: {@code init}, {@code ping},
 *   {@code screen}, {@code delta}, {@code pause}, {@code resume}, {@code key}, {@code mouse}, or a number</li>
 *   <li>{@code rc close}: ends the session (pocket command PC_STOP)</li>
 *   <li>{@code binary request [tem]}: asks for the collected data-collection (or TEM) values (33, subtype 7 or 10)</li>
 *   <li>{@code binary ack ITEM [RULE]}: acknowledges the item's values last received (their header's date; without
 *   any, those collected until now), which the agent then deletes (33, subtype 8; with a rule, a TEM item's,
 *   subtype 11)</li>
 *   <li>{@code file LOCALFILE DEVICEPATH}: sends a file: its file info (30, to be received into the agent's
 *   folder) then its blocks of 8 KB (25), the last with status 200; DEVICEPATH may start with a folder macro
 *   such as {@code %appdata%}</li>
 *   <li>{@code packages LINE[|LINE...]}: the delta package list (24): lines starting with {@code Pck} are the
 *   packages ({@code Pck1=NAME;Cmd=I;ContainerId=0;...}, numbered from 1), the others (such as
 *   {@code InstallOrder=NAME,...}) follow them</li>
 *   <li>{@code dir DEVICEPATH [SUBTYPE]}: asks for the folder's listing (31; subtype 0, the whole folder, unless
 *   given), without file names; DEVICEPATH may start with a folder macro</li>
 *   <li>{@code genreq TYPE}: a general request (38) of that type (a number), with empty data</li>
 *   <li>{@code content NAME [NAME...]}: a content-library info request (80), the last of its batch, with one item
 *   per name (file ids from 1, version 1) in the content folder</li>
 * </ul>
 * Every message the agent sends is printed, and with --record appended to FILE, as
 * "recv TYPE flags=F body=..." (the body's leading string, when there is one: device info, the script reply (1);
 * for script, install and feature status (26) the device id and each entry, as "ID=... | ENTRY | ENTRY"; for notifications (32) the device id and the notification; for the session
 * reply (100) its stage, user and the results of the commands it carried, as COMMAND:RESULT; for binary data (33)
 * "binary SUBTYPE", and for the collected values (subtype 9 or 12) "item=I type=T size=N" of their header (a TEM
 * item's adds "rule=R"); for file blocks (25) "status=S name=NAME offset=O"; for the folder listing (31)
 * "dir SUBTYPE files=NAME,NAME space=N", the names in the agent's order; for general requests (38)
 * "genreq TYPE size=N", N the size of its data). The session's raw
 * buffers are recorded as "recv rc COMMAND error=E payload=N" (a screen answer adds "display=ID WxH BPP").
 */
public final class StandInManagementServer {
    private static final int DEVICE_INFO = 22;
    private static final int ERROR = 21;
    private static final int PULSE = 3;
    private static final int NOTIFY = 32;
    private static final int STATUS = 26;
    private static final int REMOTE_CONTROL = 100;
    private static final int FILE_INFO = 30;
    private static final int FILE_BLOCK = 25;
    private static final int BINARY_DATA = 33;
    private static final int DELTA_PACKAGE_LIST = 24;
    private static final int DIRECTORY_INFO = 31;
    private static final int GENERAL_REQUEST = 38;
    private static final int FILE_BLOCK_SIZE = 8192;
    private static final int FILE_BLOCK_LAST = 200;
    private static final Map<String, Integer> POCKET_COMMANDS = new LinkedHashMap<>();

    static {
        POCKET_COMMANDS.put("init", (int) SotiCommandSet.PC_INIT);
        POCKET_COMMANDS.put("ping", (int) SotiCommandSet.PC_PING);
        POCKET_COMMANDS.put("screen", (int) SotiCommandSet.PC_FULLSCREEN);
        POCKET_COMMANDS.put("delta", (int) SotiCommandSet.PC_DELTASCREEN);
        POCKET_COMMANDS.put("pause", (int) SotiCommandSet.PC_RCPAUSE);
        POCKET_COMMANDS.put("resume", (int) SotiCommandSet.PC_RCRESUME);
        POCKET_COMMANDS.put("key", (int) SotiCommandSet.PC_SENDKEY);
        POCKET_COMMANDS.put("mouse", (int) SotiCommandSet.PC_MOUSE_EVENT);
        POCKET_COMMANDS.put("close", (int) SotiCommandSet.PC_STOP);
    }

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String> commands = new ArrayList<>();
    /** The date of the collected values last received for each item, which its acknowledgement names. */
    private final Map<Integer, Long> valuesDates = new LinkedHashMap<>();
    private int pulseMs = 60000;
    private PrintStream record;

    public static void main(final String[] args) throws Exception {
        final StandInManagementServer server = new StandInManagementServer();
        int port = 0;
        String bind = "127.0.0.1";
        String keyStore = null;
        String keyStorePassword = "";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--bind": bind = args[++i]; break;
                case "--tls-keystore": keyStore = args[++i]; break;
                case "--tls-password": keyStorePassword = args[++i]; break;
                case "--pulse-ms": server.pulseMs = Integer.parseInt(args[++i]); break;
                case "--config": server.putConfig(args[++i]); break;
                case "--send": server.commands.add(args[++i]); break;
                case "--input":
                    for (final String line : Files.readAllLines(new File(args[++i]).toPath(), StandardCharsets.UTF_8)) {
                        if (!line.trim().isEmpty() && !line.startsWith("#")) {
                            server.commands.add(line.trim());
                        }
                    }
                    break;
                case "--record": server.record = new PrintStream(Files.newOutputStream(new File(args[++i]).toPath(),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND), true, "UTF-8"); break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        server.config.putIfAbsent("Pulse", String.valueOf(server.pulseMs));
        try (ServerSocket serverSocket = keyStore == null ? new ServerSocket(port, 1, InetAddress.getByName(bind))
                : tlsServerSocket(port, bind, keyStore, keyStorePassword.toCharArray())) {
            server.log("listening on " + bind + ":" + serverSocket.getLocalPort());
            while (true) {
                try (Socket socket = serverSocket.accept()) {
                    server.log("connected " + socket.getRemoteSocketAddress());
                    server.serve(socket);
                } catch (IOException e) {
                    server.log("disconnected: " + e.getMessage());
                }
            }
        }
    }

    /** A TLS server socket with the key and certificate of a PKCS12 key store. */
    private static ServerSocket tlsServerSocket(final int port, final String bind, final String keyStoreFile,
                                                final char[] password) throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(keyStoreFile).toPath())) {
            keyStore.load(in, password);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context.getServerSocketFactory().createServerSocket(port, 1, InetAddress.getByName(bind));
    }

    private void putConfig(final String pairs) {
        for (final String pair : pairs.split(";")) {
            final int eq = pair.indexOf('=');
            config.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    private void serve(final Socket socket) throws IOException {
        final OutputStream out = socket.getOutputStream();
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        final ScheduledExecutorService pulses = Executors.newSingleThreadScheduledExecutor();
        try {
            send(out, deviceConfig(config));
            send(out, error(0));
            pulses.scheduleAtFixedRate(() -> {
                try {
                    send(out, new CommPulseMsg());
                } catch (IOException ignored) {
                    // the read loop sees the closed link
                }
            }, pulseMs, pulseMs, TimeUnit.MILLISECONDS);
            while (!commands.isEmpty()) {
                final String command = commands.remove(0);
                if (command.equals("drop")) {
                    // the next connection gets the remaining commands
                    throw new IOException("dropped on command");
                }
                if (command.startsWith("wait ")) {
                    try {
                        Thread.sleep(Long.parseLong(command.substring(5).trim()));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                if (command.startsWith("await ")) {
                    final int type = Integer.parseInt(command.substring(6).trim());
                    while (receive(out, readFrame(in)) != type) {
                        // recorded and answered as in the loop below
                    }
                    continue;
                }
                if (command.startsWith("file ")) {
                    final String[] words = command.split(" ", 3);
                    for (final CommMsgBase message : fileMessages(new File(words[1]), words[2])) {
                        send(out, message);
                    }
                    continue;
                }
                if (command.startsWith("size ")) {
                    new DataOutputStream(out).writeInt(Integer.parseInt(command.substring(5).trim()));
                    continue;
                }
                if (command.startsWith("rc ") && !command.startsWith("rc open")) {
                    sendPocket(out, pocketCommand(command.substring(3).trim()));
                    continue;
                }
                send(out, commandMessage(command));
            }
            while (true) {
                receive(out, readFrame(in));
            }
        } finally {
            pulses.shutdownNow();
        }
    }

    private static byte[] readFrame(final DataInputStream in) throws IOException {
        final int size = in.readInt();
        final byte[] frame = new byte[size];
        frame[0] = (byte) (size >>> 24);
        frame[1] = (byte) (size >>> 16);
        frame[2] = (byte) (size >>> 8);
        frame[3] = (byte) size;
        in.readFully(frame, 4, size - 4);
        return frame;
    }

    /** Records the frame and answers it where the server would; returns its message type (-1: a raw buffer). */
    private int receive(final OutputStream out, final byte[] frame) throws IOException {
        if (PocketCommMsg.getMsgSize(frame, 0, frame.length) > 0) {
            receivePocket(frame);
            return -1;
        }
        final CommMsgHeaderOnly headerOnly = new CommMsgHeaderOnly();
        headerOnly.deserialize(new SotiDataBuffer(frame));
        final Recorded message = new Recorded(headerOnly.getHeader().getType());
        message.load(new SotiDataBuffer(frame), SignatureVerifier.NO_OP);
        log("recv " + message.getHeader().getType() + " flags=" + message.getHeader().getFlags() + " body=" + message.text);
        if (message.valuesDate != 0) {
            valuesDates.put(message.valuesItem, message.valuesDate);
        }
        if (message.isResponse() || message.isNotify()) {
            return message.getHeader().getType();
        }
        if (message.getHeader().getType() == PULSE) {
            final CommPulseMsg reply = new CommPulseMsg();
            reply.setResponse();
            send(out, reply);
        }
        return message.getHeader().getType();
    }

    private CommMsgBase commandMessage(final String command) throws IOException {
        final String[] parts = command.split(" ", 2);
        switch (parts[0]) {
            case "script": return new CommScriptMsg(parts[1], 0, 0);
            case "devinfo": {
                // the request carries an empty snapshot string
                final Recorded message = new Recorded(DEVICE_INFO);
                message.body = new SotiDataBuffer();
                message.body.writeString("");
                return message;
            }
            case "error": return error(Integer.parseInt(parts[1]));
            case "rc": return sessionRequest(parts[1].split(" "));
            case "binary": return binaryData(parts[1].split(" "), valuesDates);
            case "packages": return packageList(parts[1].split("\\|"));
            case "dir": return directoryRequest(parts[1].split(" "));
            case "genreq": {
                final CommGeneralReqMsg request = new CommGeneralReqMsg();
                request.setRequestType(GeneralReqType.fromInteger(Integer.parseInt(parts[1].trim())));
                // the project's message sets its data only on a response
                final CommGeneralReqMsg message = request.createResponse(new SotiDataBuffer());
                message.setRequest();
                return message;
            }
            case "content": {
                final CommContentInfoMsg message = new CommContentInfoMsg();
                final String[] names = parts[1].split(" ");
                for (int i = 0; i < names.length; i++) {
                    message.getList().add(ContentInfoItem.createNewInstance(i + 1, 1, 0, 0, "%contentmgmt%/", names[i], "",
                            "1", 0, 0, 0, new ArrayList<>(), 0, names[i], 0, 0, "", false, false, false, 0));
                }
                return message;
            }
            case "config": {
                final Map<String, String> extra = new LinkedHashMap<>();
                for (final String pair : parts[1].split(";")) {
                    final int eq = pair.indexOf('=');
                    extra.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                return deviceConfig(extra);
            }
            default: throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /**
     * The session request: without commands the project's CommRCMsg; with commands the same layout with the
     * RCF_PC_COMMANDS flag (which CommRCMsg only reads) and the commands (id byte, empty buffer, then 0).
     */
    private static CommMsgBase sessionRequest(final String[] words) throws IOException {
        if (words.length == 1) {
            final CommRCMsg message = new CommRCMsg();
            message.setUserName("stand-in");
            return message;
        }
        final SotiDataBuffer commands = new SotiDataBuffer();
        for (int i = 1; i < words.length; i++) {
            commands.writeByte(pocketCommand(words[i]));
            commands.writeBuffer(new SotiDataBuffer());
        }
        commands.writeByte(0);
        final Recorded message = new Recorded(REMOTE_CONTROL);
        message.body = new SotiDataBuffer();
        message.body.writeString("");
        message.body.writeString("stand-in");
        // stage 0 (with its token), device and desktop connection, timeout, connection type
        message.body.writeInt(0);
        message.body.writeInt(0);
        message.body.writeInt(0);
        message.body.writeInt(0);
        message.body.writeInt(0);
        message.body.writeInt(CommRCMsg.RcFlags.RCF_PC_COMMANDS.getValue());
        message.body.writeString("");
        message.body.writeBuffer(commands);
        return message;
    }

    /**
     * The binary-data request, or the acknowledgement: item id, the date of the acknowledged values (Windows
     * time: that of the item's values last received, else now), a sequence number, and for TEM the rule id.
     */
    private static CommMsgBase binaryData(final String[] words, final Map<Integer, Long> valuesDates) throws IOException {
        if (words[0].equals("request")) {
            return new CommBinaryDataMsg(words.length > 1 && words[1].equals("tem")
                    ? CommBinaryDataSubType.TEM_STATS_REQUEST.getId() : CommBinaryDataSubType.BT_STATS_REQUEST.getId());
        }
        final boolean tem = words.length > 2;
        final CommBinaryDataMsg message = new CommBinaryDataMsg(tem
                ? CommBinaryDataSubType.TEM_STATS_RECEIVED.getId() : CommBinaryDataSubType.BT_STATS_RECEIVED.getId());
        final SotiDataBuffer ack = message.getBinary();
        final int item = Integer.parseInt(words[1]);
        ack.writeInt(item);
        final Long date = valuesDates.get(item);
        ack.writeLong(date != null ? date : DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis()));
        ack.writeInt(0);
        if (tem) {
            ack.writeInt(Integer.parseInt(words[2]));
        }
        return message;
    }

    /**
     * The folder listing request, in CommDirectoryInfo's layout (which has no setters for subtype and folder):
     * subtype, folder, free space (little endian), then no file names.
     */
    private static CommMsgBase directoryRequest(final String[] words) throws IOException {
        final Recorded message = new Recorded(DIRECTORY_INFO);
        message.body = new SotiDataBuffer();
        message.body.writeInt(words.length > 1 ? Integer.parseInt(words[1]) : CommDirectoryInfo.QUERY_DIRECTORY);
        message.body.writeString(words[0]);
        message.body.setBigEndian(false);
        message.body.writeLong(0);
        message.body.setBigEndian(true);
        message.body.writeInt(0);
        return message;
    }

    /** The package count, then the master list: an empty leading entry, the packages, the other lines. */
    private static CommMsgBase packageList(final String[] lines) throws IOException {
        final SotiDataBuffer list = new SotiDataBuffer();
        list.writeString("");
        int packages = 0;
        for (final String line : lines) {
            if (line.startsWith("Pck")) {
                list.writeString(line);
                packages++;
            }
        }
        for (final String line : lines) {
            if (!line.startsWith("Pck")) {
                list.writeString(line);
            }
        }
        final Recorded message = new Recorded(DELTA_PACKAGE_LIST);
        message.body = new SotiDataBuffer();
        message.body.writeInt(packages);
        message.body.writeBuffer(list);
        return message;
    }

    /** The file info of a file to receive, then its blocks; the last block has status 200. */
    private static List<CommMsgBase> fileMessages(final File file, final String devicePath) throws IOException {
        final byte[] content = Files.readAllBytes(file.toPath());
        final List<CommMsgBase> messages = new ArrayList<>();
        final Recorded info = new Recorded(FILE_INFO);
        info.body = new SotiDataBuffer();
        info.body.writeString(devicePath);
        info.body.writeInt(ServerFlag.FLAGS_WFD_FOR_RECV.getValue() | ServerFlag.FLAGS_GET_FREEDISK.getValue());
        info.body.writeInt(128);
        info.body.writeInt(content.length);
        info.body.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(file.lastModified()));
        info.body.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(file.lastModified()));
        info.body.writeLong(0);
        messages.add(info);
        int block = 0;
        do {
            final int from = block * FILE_BLOCK_SIZE;
            final int to = Math.min(content.length, from + FILE_BLOCK_SIZE);
            final Recorded message = new Recorded(FILE_BLOCK);
            message.body = new SotiDataBuffer();
            message.body.writeInt(to == content.length ? FILE_BLOCK_LAST : 0);
            message.body.writeString(devicePath);
            message.body.writeInt(block);
            final SotiDataBuffer data = new SotiDataBuffer();
            data.write(content, from, to - from);
            message.body.writeBuffer(data);
            messages.add(message);
            block++;
        } while (block * FILE_BLOCK_SIZE < content.length);
        return messages;
    }

    private static int pocketCommand(final String name) {
        final Integer command = POCKET_COMMANDS.get(name);
        return command != null ? command : Integer.parseInt(name);
    }

    private synchronized void sendPocket(final OutputStream out, final int command) throws IOException {
        final SotiDataBuffer buffer = new SotiDataBuffer();
        new PocketCommMsg(command, true).serialize(buffer, PocketComm.MC_COMPRESS_DEF, (byte) 0);
        out.write(buffer.getBuffer(), 0, buffer.getLength());
        out.flush();
        log("sent rc " + command);
    }

    private void receivePocket(final byte[] frame) throws IOException {
        final PocketCommMsg message = new PocketCommMsg();
        if (!message.deserialize(new SotiDataBuffer(frame), (byte) 0)) {
            log("recv rc unreadable");
            return;
        }
        final SotiDataBuffer payload = message.getPayload();
        String line = "recv rc " + message.getCommand() + " error=" + message.getErrorCode() + " payload="
                + payload.getLength();
        final int command = message.getCommand();
        if (payload.getLength() >= 16 && (command == SotiCommandSet.PC_INIT || command == SotiCommandSet.PC_FULLSCREEN
                || command == SotiCommandSet.PC_DELTASCREEN)) {
            line += " display=" + payload.readInt() + " " + payload.readInt() + "x" + payload.readInt() + " "
                    + payload.readInt();
        }
        log(line);
    }

    private static CommMsgBase deviceConfig(final Map<String, String> values) {
        final CommDevConfigMsg message = new CommDevConfigMsg();
        final KeyValueString kv = message.getConfig();
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            kv.addString(entry.getKey(), entry.getValue());
        }
        return message;
    }

    private static CommMsgBase error(final int code) {
        final Recorded message = new Recorded(ERROR);
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(code);
        message.body = body;
        return message;
    }

    private synchronized void send(final OutputStream out, final CommMsgBase message) throws IOException {
        final SotiDataBuffer buffer = new SotiDataBuffer();
        message.store(buffer);
        out.write(buffer.getBuffer(), 0, buffer.getLength());
        out.flush();
        log("sent " + message.getHeader().getType() + " " + message);
    }

    private synchronized void log(final String line) {
        System.out.println(line);
        if (record != null) {
            record.println(line);
        }
    }

    /** Any message: on receipt keeps its leading string, when it starts with one; sent with a ready body. */
    private static final class Recorded extends CommMsgBase {
        private String text = "";
        private SotiDataBuffer body;
        private int valuesItem;
        private long valuesDate;

        Recorded(final int type) {
            super(type);
        }

        @Override
        protected boolean deserialize(final SotiDataBuffer in) {
            try {
                if (getHeader().getType() == REMOTE_CONTROL) {
                    text = sessionReply(in);
                    return true;
                }
                if (getHeader().getType() == BINARY_DATA) {
                    text = binaryReply(in);
                    return true;
                }
                if (getHeader().getType() == FILE_BLOCK) {
                    text = "status=" + in.readInt() + " name=" + in.readString() + " offset=" + in.readInt();
                    return true;
                }
                if (getHeader().getType() == DIRECTORY_INFO) {
                    text = directoryReply(in);
                    return true;
                }
                if (getHeader().getType() == GENERAL_REQUEST) {
                    text = "genreq " + in.readInt() + " size=" + in.readBuffer().getLength();
                    return true;
                }
                if (getHeader().getType() == STATUS) {
                    // the device id, then the status entries (feature reports, script or install status)
                    final StringBuilder entries = new StringBuilder(in.readString());
                    final SotiDataBuffer list = in.readBuffer();
                    while (list.available() > 0) {
                        entries.append(" | ").append(list.readString());
                    }
                    text = entries.toString();
                    return true;
                }
                if (getHeader().getType() == NOTIFY) {
                    // notify type, device id, then the notification's key/values
                    in.readInt();
                    text = in.readString() + " " + in.readString();
                    return true;
                }
                text = in.readString();
            } catch (IOException | RuntimeException e) {
                text = "(" + in.getLength() + " bytes)";
            }
            return true;
        }

        /** The subtype, and for collected values the header of the item's values. */
        private String binaryReply(final SotiDataBuffer in) throws IOException {
            final int subType = in.readInt();
            String text = "binary " + subType;
            final SotiDataBuffer data = in.readBuffer();
            if (subType == CommBinaryDataSubType.BT_DEVICE_STATS.getId()
                    || subType == CommBinaryDataSubType.TEM_DEVICE_STATS.getId()) {
                final long date = data.readLong();
                final int size = data.readInt();
                valuesItem = data.readInt();
                valuesDate = date;
                text += " item=" + valuesItem + " type=" + data.readInt() + " size=" + size;
                if (subType == CommBinaryDataSubType.TEM_DEVICE_STATS.getId()) {
                    text += " rule=" + data.readInt();
                }
            }
            return text;
        }

        /**
         * The subtype, the file names and the free space of the agent's folder listing: per file its name, (64-bit
         * subtypes: a padding int,) attributes, size (an int; a long in 64-bit subtypes) and two times.
         */
        private static String directoryReply(final SotiDataBuffer in) throws IOException {
            final int subType = in.readInt();
            in.readString();
            final boolean order = in.isBigEndian();
            in.setBigEndian(false);
            final long space = in.readLong();
            in.setBigEndian(order);
            final boolean wide = subType == CommDirectoryInfo.QUERY_DIRECTORY_64_BITS
                    || subType == CommDirectoryInfo.QUERY_DIRECTORY_LAST_64_BITS
                    || subType == CommDirectoryInfo.QUERY_FILES_64_BITS;
            final List<String> names = new ArrayList<>();
            for (int count = in.readInt(); count > 0; count--) {
                names.add(in.readString());
                if (wide) {
                    in.readInt();
                    in.readInt();
                    in.readLong();
                } else {
                    in.readInt();
                    in.readInt();
                }
                in.readLong();
                in.readLong();
            }
            return "dir " + subType + " files=" + String.join(",", names) + " space=" + space;
        }

        /** Stage and user of the agent's session reply, and each carried command's result. */
        private static String sessionReply(final SotiDataBuffer in) throws IOException {
            in.readString();
            final String user = in.readString();
            final int stage = in.readInt();
            in.readInt();
            in.readInt();
            in.readInt();
            in.readInt();
            final int flags = in.readInt();
            if (stage == 0) {
                in.readString();
            }
            final StringBuilder text = new StringBuilder("stage=" + stage + " user=" + user);
            if ((flags & CommRCMsg.RcFlags.RCF_PC_COMMANDS.getValue()) != 0 && in.available() > 0) {
                final SotiDataBuffer results = in.readBuffer();
                text.append(" results=");
                while (results.available() > 0) {
                    final int command = results.readByte() & 0xFF;
                    text.append(command).append(':').append(results.readInt()).append(' ');
                    results.readBuffer();
                }
            }
            return text.toString().trim();
        }

        @Override
        protected boolean serialize(final SotiDataBuffer out) throws IOException {
            if (body != null) {
                out.write(body.getBuffer(), 0, body.getLength());
            }
            return true;
        }
    }
}
