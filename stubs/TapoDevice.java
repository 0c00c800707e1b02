/*
 * Stand-in for a TAPO2 device, not part of the product. No device exists here, so this small
 * simulator sits on one end of a virtual serial port pair that socat makes; the program finds the
 * other end among its serial ports like a real device. It keeps the state it is sent (3D map, 2D
 * curves, settings, user text, serial number), answers reads from that state and simulates a
 * running engine for the live readings. Written from what the program sends and reads.
 *
 * Start: java stubs/TapoDevice.java [--old] [/dev/ttyUSB7]
 *   the link name is the port the program lists (default /dev/ttyTAPO0);
 *   --old behaves as an old device that answers every poll with FQNOT only.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TapoDevice {

    static final int COLUMNS = 8, ROWS = 10;

    final boolean old;
    final Queue<String> queue = new ArrayDeque<>();
    final long start = System.currentTimeMillis();

    // what the device stores
    int[] rpmAxis, mapAxis;
    int[][] angles;
    String curveRpm, curveLoad, curveTps;
    String loadSensor, mapMode;
    int sas, wins, tadp, frp, halv, swd, tmin, tmax;
    int snn = 0, pdn = 0, hwn = 105, snf = 1;
    String infoHex = "";
    String crank;
    String[] cams = new String[4];

    // what it does now
    int crankScanPolls = -1, camScanPolls = -1, camScanMask;
    boolean bootloader, updateGood;

    TapoDevice(boolean old) {
        this.old = old;
        restoreDefaults();
    }

    /** Factory values, also what DEFAULT restores. */
    void restoreDefaults() {
        rpmAxis = new int[] {800, 1500, 2000, 2500, 3000, 3500, 4500, 6000};
        mapAxis = new int[] {20, 40, 60, 80, 100, 120, 140, 160, 180, 200};
        angles = new int[ROWS][COLUMNS];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                angles[r][c] = Math.max(-15, Math.min(25, c * 2 - r));
            }
        }
        curveRpm = "0:0,1026:-502,5113:1015,8000:0";
        curveLoad = "0:100,73:148,251:21,400:100";
        curveTps = "0:500,50:500,100:500";
        loadSensor = "MAP";
        mapMode = "3D";
        sas = 300;
        wins = 100;
        tadp = 10;
        frp = 1;
        halv = 5;
        swd = 5;
        tmin = 500;
        tmax = 4500;
        crank = pattern("CRANK", 60, 2, 0);
        for (int i = 0; i < 4; i++) {
            cams[i] = pattern("CAM" + (i + 1), 4, 0, 1);
        }
    }

    /** A wheel of teeth with missing teeth as one gap: angle per tooth and its signal state. */
    static String pattern(String type, int teeth, int missing, int fullPhase) {
        int present = teeth - missing;
        List<Integer> ang = new ArrayList<>(), st = new ArrayList<>();
        int step = 360 / teeth;
        for (int i = 0; i < present; i++) {
            ang.add(i == present - 1 ? step * (missing + 1) : step);
            st.add(i % 2);
        }
        String json = "{\"TYPE\":\"" + type + "\",\"Angles\":" + ang + ",\"States\":" + st + ",\"DIS\":0,\"CERR\":0";
        return (type.startsWith("CAM") ? json + ",\"FPH\":" + fullPhase : json).replace(" ", "") + "}";
    }

    /**
     * The crank pattern goes out twice: with its states, then with the duty of each tooth as well,
     * which the program keeps apart (the states message clears the duty).
     */
    void queueCrank() {
        queue.add(typed(crank));
        int teeth = numbers(crank.substring(crank.indexOf("\"States\""))).length - 2;
        int[] duty = new int[teeth];
        Arrays.fill(duty, 50);
        queue.add(typed(crank.replace("}", ",\"Duty\":" + list(duty) + "}")));
    }

    // ---- frames from the program ----

    /** One frame's text, its checksum already checked. */
    void handle(String text, OutputStream out) throws IOException {
        int eq = text.indexOf('=');
        String key = eq < 0 ? text : text.substring(0, eq);
        String value = eq < 0 ? "" : text.substring(eq + 1);
        switch (key) {
            case "GET" -> {
                if (value.equals("MAP")) queueState();
                if (value.equals("MA2D")) queueCurves();
            }
            case "M3R" -> rpmAxis = fill(numbers(value), COLUMNS, rpmAxis);
            case "M3M" -> mapAxis = fill(numbers(value), ROWS, mapAxis);
            case "M3A" -> {
                int[] all = numbers(value);
                if (all.length == ROWS * COLUMNS) {
                    for (int r = 0; r < ROWS; r++) angles[r] = Arrays.copyOfRange(all, r * COLUMNS, (r + 1) * COLUMNS);
                }
            }
            case "M2R" -> curveRpm = strip(value);
            case "M2L" -> curveLoad = strip(value);
            case "M2T" -> curveTps = strip(value);
            case "TMAP" -> mapMode = value;
            case "LSENS" -> loadSensor = value;
            case "SAS" -> sas = Integer.parseInt(value);
            case "WINS" -> wins = Integer.parseInt(value);
            case "TADP" -> tadp = Integer.parseInt(value);
            case "FRP" -> frp = Integer.parseInt(value);
            case "HALV" -> halv = Integer.parseInt(value);
            case "SWD" -> swd = Integer.parseInt(value);
            case "TMIN" -> tmin = Integer.parseInt(value);
            case "TMAX" -> tmax = Integer.parseInt(value);
            case "INFO" -> infoHex = value;
            case "SN" -> {
                String[] parts = value.split(":");
                snn = Integer.parseInt(parts[0]);
                pdn = Integer.parseInt(parts[1]);
                hwn = Integer.parseInt(parts[2]);
                snf = 0;
            }
            case "DEFAULT" -> restoreDefaults();
            case "SCN" -> crankScanPolls = 8;
            case "SCA" -> {
                camScanMask = Integer.parseInt(value);
                camScanPolls = 8;
            }
            case "UPD" -> update(value, out);
            default -> { } // CRCACK and anything unknown
        }
    }

    /** UPD=ID=iCNT=cPAY=p: one step of the firmware update. */
    void update(String frame, OutputStream out) throws IOException {
        Matcher m = Pattern.compile("ID=(\\d+)CNT=(\\d+)PAY=(.*)").matcher(frame);
        if (!m.matches()) return;
        int id = Integer.parseInt(m.group(1));
        int count = Integer.parseInt(m.group(2));
        int ack = 1;
        switch (id) {
            case 5 -> { bootloader = true; return; }
            case 2 -> updateGood = true;
            case 3 -> {
                ack = hexLineValid(m.group(3)) ? 1 : 0;
                updateGood &= ack == 1;
            }
            case 4 -> {
                ack = updateGood ? 1 : 0;
                if (updateGood) bootloader = false;
            }
            default -> { }
        }
        send(out, "UPD={\"CMDID\":" + id + ",\"ACK\":" + ack + ",\"MCNT\":" + count + "}");
    }

    /** An Intel HEX record: its bytes, the checksum included, add up to 0 modulo 256. */
    static boolean hexLineValid(String line) {
        if (!line.startsWith(":") || line.length() < 11 || line.length() % 2 == 0) return false;
        int sum = 0;
        for (int i = 1; i < line.length(); i += 2) {
            int b = Character.digit(line.charAt(i), 16) * 16 + Character.digit(line.charAt(i + 1), 16);
            if (b < 0) return false;
            sum += b;
        }
        int length = Integer.parseInt(line.substring(1, 3), 16);
        return (sum & 0xff) == 0 && line.length() == 11 + length * 2;
    }

    static int[] numbers(String text) {
        return Pattern.compile("-?\\d+").matcher(text).results().mapToInt(r -> Integer.parseInt(r.group())).toArray();
    }

    static int[] fill(int[] values, int size, int[] keep) {
        return values.length == size ? values : keep;
    }

    static String strip(String curve) {
        return curve.replace("[", "").replace("]", "");
    }

    // ---- messages to the program ----

    void queueState() {
        queue.add(typed("{\"TYPE\":\"MAP\",\"ROW\":\"RPM\",\"Value\":" + list(rpmAxis) + "}"));
        queue.add(typed("{\"TYPE\":\"MAP\",\"ROW\":\"MAP\",\"Value\":" + list(mapAxis) + "}"));
        for (int r = 0; r < ROWS; r++) {
            queue.add(typed("{\"TYPE\":\"MAP\",\"ROW\":\"" + r + "\",\"Value\":" + list(angles[r]) + "}"));
        }
        queue.add(typed("{\"TYPE\":\"SET\",\"LSENS\":\"" + loadSensor + "\",\"TMAP\":\"" + mapMode + "\",\"SAS\":" + sas
                + ",\"WINS\":" + wins + ",\"TADP\":" + tadp + ",\"FRP\":" + frp + ",\"HALV\":" + halv + ",\"SWD\":" + swd
                + ",\"TMIN\":" + tmin + ",\"TMAX\":" + tmax + "}"));
        queue.add(typed("{\"TYPE\":\"DEV\",\"VER\":1105,\"VBL\":12,\"SNN\":" + snn + ",\"PDN\":" + pdn + ",\"HWN\":" + hwn
                + ",\"SNUM\":5,\"DA\":1,\"SNF\":" + snf + ",\"RDP\":187}"));
        queueCrank();
        for (String cam : cams) queue.add(typed(cam));
        queue.add(withCrc("INFO=" + (infoHex.isEmpty() ? "0020" : infoHex)));
    }

    void queueCurves() {
        queue.add(typed("{\"TYPE\":\"M2D\",\"ROW\":\"RPM\",\"Value\":\"" + curveRpm + "\"}"));
        queue.add(typed("{\"TYPE\":\"M2D\",\"ROW\":\"LOAD\",\"Value\":\"" + curveLoad + "\"}"));
        queue.add(typed("{\"TYPE\":\"M2D\",\"ROW\":\"TPS\",\"Value\":\"" + curveTps + "\"}"));
    }

    static String typed(String json) {
        return withCrc("VINF=" + json);
    }

    /** HEADER=payload=CRCn, n the low 8 bits of the character sum, which the program acknowledges. */
    static String withCrc(String message) {
        int sum = 0;
        for (char c : message.toCharArray()) sum += c;
        return message + "=CRC" + (sum & 0xff);
    }

    static String list(int[] values) {
        return Arrays.toString(values).replace(" ", "");
    }

    /** The engine now: RPM and load move over time; the angle comes from the stored 3D map. */
    String snapshot() {
        double t = (System.currentTimeMillis() - start) / 1000.0;
        int rpm = (int) (2200 + 1400 * Math.sin(t / 4));
        int map = (int) (90 + 60 * Math.sin(t / 3));
        int tps = (int) (tmin + (tmax - tmin) * (0.5 + 0.5 * Math.sin(t / 3)));
        int rang = angleAt(rpm, map) * 100 + (int) (40 * Math.sin(t * 3));
        int camFreq = rpm / 120; // the engine has two camshafts: cams 3 and 4 give no signal
        StringBuilder s = new StringBuilder("{\"RPM\":" + rpm + ",\"RANG\":" + rang + ",\"EXAN\":" + angleAt(rpm, map) * 100
                + ",\"EMUL\":" + frp + ",\"REP\":0,\"MAP\":" + map + ",\"M2M\":" + curveAt(curveLoad, map * 4)
                + ",\"TPS\":" + tps + ",\"M2TM\":" + curveAt(curveTps, tps / 50) + ",\"GS\":0,\"LS\":0,\"GND\":0,\"PKN\":0"
                + ",\"PKS\":0,\"ERR\":0,\"FCR\":" + rpm + "");
        for (int i = 1; i <= 4; i++) {
            s.append(",\"NF").append(i).append("\":").append(1500 * i + (int) (30 * Math.sin(t + i)));
            s.append(",\"FC").append(i).append("\":").append(i <= 2 ? camFreq : 0);
        }
        if (crankScanPolls >= 0) {
            s.append(crankScanPolls > 0 ? ",\"SCRP\":1" : ",\"SCRP\":0,\"SCR\":1");
            if (crankScanPolls-- == 0) {
                crank = pattern("CRANK", 60, 2, 0);
                queueCrank();
            }
        }
        if (camScanPolls >= 0) {
            s.append(camScanPolls > 0 ? ",\"SCAP\":1" : ",\"SCAP\":0,\"SCA\":1");
            if (camScanPolls-- == 0) {
                for (int i = 0; i < 4; i++) {
                    if ((camScanMask & (1 << i)) == 0) queue.add(typed(cams[i] = pattern("CAM" + (i + 1), 4, 0, 1)));
                }
            }
        }
        if (bootloader) s.append(",\"APP\":\"BOLO\"");
        return "VINF=" + s + "}";
    }

    int angleAt(int rpm, int map) {
        return angles[nearest(mapAxis, map)][nearest(rpmAxis, rpm)];
    }

    static int nearest(int[] axis, int value) {
        int best = 0;
        for (int i = 1; i < axis.length; i++) {
            if (Math.abs(axis[i] - value) < Math.abs(axis[best] - value)) best = i;
        }
        return best;
    }

    /** The y of the curve point whose x is nearest. */
    static int curveAt(String curve, int x) {
        int[] n = numbers(curve);
        int y = 0, distance = Integer.MAX_VALUE;
        for (int i = 0; i + 1 < n.length; i += 2) {
            if (Math.abs(n[i] - x) < distance) {
                distance = Math.abs(n[i] - x);
                y = n[i + 1];
            }
        }
        return y;
    }

    void poll(OutputStream out) throws IOException {
        if (old) {
            send(out, "FQNOT=0");
        } else {
            send(out, queue.isEmpty() ? snapshot() : queue.poll());
        }
    }

    static void send(OutputStream out, String message) throws IOException {
        out.write((message + "@#").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Reads "*" polls and "&TEXT<CRC>n#" frames; a frame whose n does not match is dropped. */
    void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder frame = null;
        int b;
        while ((b = in.read()) >= 0) {
            if (frame == null) {
                if (b == '*') poll(out);
                if (b == '&') frame = new StringBuilder();
            } else if (b == '#') {
                String raw = frame.toString();
                frame = null;
                int at = raw.lastIndexOf("<CRC>");
                if (at < 0) continue;
                String text = raw.substring(0, at);
                int sum = 0;
                for (byte c : text.getBytes(StandardCharsets.ISO_8859_1)) sum += c;
                if (raw.substring(at + 5).equals(String.valueOf(sum & 0xff)) && !old) {
                    try {
                        handle(text, out);
                    } catch (RuntimeException e) {
                        System.err.println("bad frame " + text + ": " + e);
                    }
                }
            } else {
                frame.append((char) b);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        boolean old = false;
        String link = "/dev/ttyTAPO0";
        for (String arg : args) {
            if (arg.equals("--old")) old = true;
            else link = arg;
        }
        String own = System.getProperty("java.io.tmpdir") + "/tapo-device-" + new File(link).getName();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + own)
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        File end = new File(own);
        for (int i = 0; i < 100 && !(end.exists() && new File(link).exists()); i++) Thread.sleep(50);
        System.out.println("TAPO2 stand-in on " + link + (old ? " (old device)" : ""));
        try (InputStream in = new FileInputStream(end); OutputStream out = new FileOutputStream(end)) {
            new TapoDevice(old).serve(in, out);
        }
        socat.destroy();
    }
}
