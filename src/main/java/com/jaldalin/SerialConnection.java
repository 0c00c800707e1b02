/*
 * Owns one serial link at 57600 baud 8N1, frames outgoing commands with a byte-sum checksum and
 * passes incoming messages to the rest of the app. jSerialComm cuts the input at the '@#'
 * delimiter and calls serialEvent on its own event thread for each message; the key before '='
 * decides whether the payload goes to the panels, the firmware updater or a flag. A 250 ms Swing
 * timer started by openPort sends a '*' keep-alive on each tick and disconnects after twelve ticks
 * without a VINF frame, because each VINF resets the count. PortTestDialog resets frameCount and
 * reads it and fqnotReceived during a scan. Every sendX method goes through sendFrame, which
 * writes only while the port is open.
 */
package com.jaldalin;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortMessageListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class SerialConnection implements SerialPortMessageListener, ActionListener
{
    /**
     * Logs the ports that the field initializer collected and creates the keep-alive timer without
     * starting it; openPort is what starts it.
     */
    public SerialConnection(App app)
    {
        this.app = app;
        for (SerialPort port : ports)
        {
            System.out.println("Port = " + port.getSystemPortName());
        }
        timer = new Timer(timerDelay,this);
    }

    /**
     * Configures portName for 57600 baud, 8 data bits, no parity and one stop bit. Reads are
     * semi-blocking with a 200 ms timeout and writes are blocking with a 2000 ms timeout. Returns
     * whether the port ended up open. On success it registers this object as the message listener,
     * updates the footer, and restarts the keep-alive count and timer.
     */
    public final boolean openPort(String portName)
    {
        // The field is replaced even when the open then fails, so a later disconnect acts on this
        // port object.
        port = SerialPort.getCommPort(portName);
        port.setBaudRate(57600);
        port.setParity(SerialPort.NO_PARITY);
        port.setNumStopBits(SerialPort.ONE_STOP_BIT);
        port.setNumDataBits(8);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 200, 2000);
        port.flushDataListener();
        port.flushIOBuffers();
        port.openPort(200);
        if (port.isOpen())
        {
            port.addDataListener(this);
            System.out.println("Port " + port.getSystemPortName() + " is open.");
            app.footer.onConnectionStatus(port.getSystemPortName());
            app.footer.setConnectButtonText(Translations.translate("cp.Disconnect"));
            timeoutCount = 0;
            timer.start();
            return true;
        } else
        {
            System.out.println("Port " + port.getSystemPortName() + " open fail.");
            return false;
        }
    }

    @Override
    public final int getListeningEvents()
    {
        // Only these two event types reach serialEvent; with the delimiter settings below, each
        // data event carries one whole message.
        return SerialPort.LISTENING_EVENT_DATA_RECEIVED | SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
    }

    @Override
    public final void serialEvent(SerialPortEvent event)
    {
        // Unlike disconnect, this path leaves the keep-alive timer running; with no more VINF
        // frames, its timeout later calls disconnect.
        if (event.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED)
        {
            System.out.println("Com port disconnected.");
            app.footer.onConnectionStatus(Translations.translate("com.notConnected"));
            app.footer.setConnectButtonText(Translations.translate("cp.Connect"));
            port.closePort();
        }

        if (event.getEventType() == SerialPort.LISTENING_EVENT_DATA_RECEIVED)
        {
            final byte[] newData = event.getReceivedData();

            String odebranyPakiet = new String(newData);
            // Drops the last two characters, the length of the '@#' delimiter, leaving for example
            // "VINF={...}".
            odebranyPakiet = odebranyPakiet.substring(0, odebranyPakiet.length() - 2);
            String separator = "=";
            int separatorIndex = odebranyPakiet.indexOf(separator);
            // Splitting on '=' puts the key in [0], the payload in [1] and, when present, a
            // checksum field such as "CRC123" in [2].
            final String[] wartosciPakietu = odebranyPakiet.split(separator);

            System.out.println("rx: " + wartosciPakietu[0] + " Payolad: " + wartosciPakietu[1]);
            System.out.println("Msg pockets" + wartosciPakietu.length);

            // Any key containing UPD passes the ACK, MCNT and CMDID values to the firmware updater
            // and wakes it; a payload that fails to parse passes three zeros.
            if (wartosciPakietu[0].indexOf("UPD") >= 0)
            {
                int[] ids = parseFrameIds(wartosciPakietu[1]);
                // received.first gets ACK, second gets MCNT and third gets CMDID, so the index
                // constants select JSON fields, not slots of received.
                app.firmwareUpdater.received.first = ids[ackIndex];
                app.firmwareUpdater.received.third = ids[cmdIdIndex];
                app.firmwareUpdater.received.second = ids[mcntIndex];
                app.firmwareUpdater.wake();
            }

            // Only raises the flag; PortTestDialog reads it at the end of a scan to choose its
            // result text.
            if (wartosciPakietu[0].equals("FQNOT"))
            {
                fqnotReceived = true;
            }

            if(wartosciPakietu[0].indexOf("INFO") >= 0)
            {
                app.mainPanel.deviceInfoPanel.userInfoPanel.setEncodedText(wartosciPakietu[1]);
            }

            if (wartosciPakietu[0].equals("VINF"))
            {
                // frameCount stops at 10, and PortTestDialog only checks that it is above zero.
                // Each VINF frame also resets the keep-alive timeout.
                if (frameCount < 10)
                {
                    frameCount++;
                }
                timeoutCount = 0;
                app.gaugePanel.handleMessage(wartosciPakietu[1]);
                // The same VINF payload goes to the gauges, the canvas, the fuel-map curves and
                // the crank and cam panels, and each of them parses it separately.
                app.canvas.loadMapJson(wartosciPakietu[1]);


                // Only M2D messages drive the engine gauges. A ParseException is logged, and the
                // pattern panel updates below still run.
                try
                {
                    JSONParser parser = new JSONParser();

                    JSONObject json = (JSONObject) parser.parse(wartosciPakietu[1]);


                    //parsowanie komunikatów
                    String type = (String) json.get("TYPE");
                    if ("M2D".equals(type))
                    {
                        String value = (String) json.get("Value");
                        Object row = json.get("ROW");

                        if("RPM".equals(row))
                        {
                            app.mainPanel.fuelMapPanel.rpmSeries.loadCurve(value);
                        }

                        if("LOAD".equals(row))
                        {
                            app.mainPanel.fuelMapPanel.loadSeries.loadCurve(value);
                        }

                        if("TPS".equals(row))
                        {
                            app.mainPanel.fuelMapPanel.tpsSeries.loadCurve(value);
                        }
                    }

                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }

                // Only the crank panel honours the WarAnalog sensor type. The four cam panels
                // always get false.
                app.mainPanel.crankPanel.applyJson(wartosciPakietu[1], app.footer.deviceDescriptor.sensorType == DeviceDescriptor.SensorType.WarAnalog);
                app.mainPanel.camPanels[0].applyJson(wartosciPakietu[1], false);
                app.mainPanel.camPanels[1].applyJson(wartosciPakietu[1], false);
                app.mainPanel.camPanels[2].applyJson(wartosciPakietu[1], false);
                app.mainPanel.camPanels[3].applyJson(wartosciPakietu[1], false);

            }

            if (wartosciPakietu.length > 2)
            {
                String crcPrefix = "CRC";
                // The checksum is the text after the three-character prefix; for example, "CRC123"
                // gives 123.
                int receivedCrc = Integer.parseInt(wartosciPakietu[2].substring(3));

                if (wartosciPakietu[2].contains(crcPrefix))
                {
                    String wiadomosc = wartosciPakietu[0] + "=" + wartosciPakietu[1];
                    //znaki to liczby int więc je zapisujemy i podsumowujemy
                    char[] znaki = wiadomosc.toCharArray();
                    int suma = 0;
                    for (char z : znaki)
                    {
                        suma += z;
                    }

                    if (receivedCrc == (suma & 0xff))
                    {
                        System.out.println("Send ACK");
                        sendFrame("CRCACK");
                    }
                }
            }
        }

    }

    /**
     * Positions of each JSON field inside the array that parseFrameIds returns.
     */
    private static final int cmdIdIndex = 0;
    private static final int ackIndex = 1;
    private static final int mcntIndex = 2;

    /**
     * Reads the integer fields CMDID, ACK and MCNT from a JSON object into a three-slot array;
     * json-simple yields whole numbers as Long, hence the casts. If parsing fails, the stack trace
     * is printed and all three slots stay 0.
     */
    private static int[] parseFrameIds(String message)
    {
        JSONParser parser = new JSONParser();
        int[] ids = new int[3];

        try
        {
            JSONObject json = (JSONObject) parser.parse(message);

            ids[cmdIdIndex] = ((Long) json.get("CMDID")).intValue();
            ids[ackIndex] = ((Long) json.get("ACK")).intValue();
            ids[mcntIndex] = ((Long) json.get("MCNT")).intValue();

        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        return ids;
    }


    /**
     * Resets the footer to not-connected, closes the port from the last openPort call and stops
     * the keep-alive timer.
     */
    public final void disconnect()
    {
        app.footer.onConnectionStatus(Translations.translate("com.notConnected"));
        app.footer.setConnectButtonText(Translations.translate("cp.Connect"));
        port.closePort();
        timer.stop();
    }

    /**
     * Keep-alive period in ms. actionPerformed reapplies it on every tick, so a changed value
     * takes effect from the next tick.
     */
    int timerDelay = 250;

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == timer)
        {
            //wysłanie gwiazdki
            timer.setDelay(timerDelay);
            // The bare '*' is written outside sendFrame, with no framing or checksum.
            port.writeBytes("*".getBytes(), 1);
            // Because of the post-increment, ticks at counts 0 to 10 pass; the twelfth tick
            // without a VINF frame, about 3 s at 250 ms, closes the link.
            if (timeoutCount++ > 10)
            {
                System.out.println("Comunication timeout");
                // Draw counts on the crank and cam panels go back to zero before the link is
                // closed.
                app.mainPanel.crankPanel.drawCount = 0;
                app.mainPanel.camPanels[0].drawCount = 0;
                app.mainPanel.camPanels[1].drawCount = 0;
                app.mainPanel.camPanels[2].drawCount = 0;
                app.mainPanel.camPanels[3].drawCount = 0;
                disconnect();
            }
        }
    }

    @Override
    public final boolean delimiterIndicatesEndOfMessage()
    {
        return true;
    }

    @Override
    public final byte[] getMessageDelimiter()
    {
        // Incoming messages end with the two bytes '@' '#'; serialEvent strips them by length.
        return new byte[]{'@', '#'};
    }

    public final void sendUpdate(String payload)
    {
        sendFrame("UPD=" + payload);
    }

    public final void requestMap()
    {
        sendFrame("GET=MAP");
    }

    public final void sendFrp(int wartoscFRP)
    {
        sendFrame("FRP=" + wartoscFRP);
    }

    public final void sendSas(int sasLimit)
    {
        sendFrame("SAS=" + sasLimit);
    }

    public final void sendTadp(int toothAdaptation)
    {
        sendFrame("TADP=" + toothAdaptation);
    }

    public final void sendWins(int sasWindow)
    {
        sendFrame("WINS=" + sasWindow);
    }

    public final void sendHalv(int hallVoltage)
    {
        sendFrame("HALV=" + hallVoltage);
    }

    public final void sendTmap(String trybPracySterownika)
    {
        sendFrame("TMAP=" + trybPracySterownika);
    }

    public final void sendSwd(int switchDelay)
    {
        sendFrame("SWD=" + switchDelay);
    }

    public final void sendDefault()
    {
        sendFrame("DEFAULT");
    }

    public final void sendLsens(String loadSensor)
    {
        sendFrame("LSENS=" + loadSensor);
    }

    public final void sendInfo(String info)
    {
        // Caps the info text at 256 chars; shorter text is sent whole.
        int length = 256;
        if (info.length() < length)
        {
            length = info.length();
        }
        sendFrame("INFO=" + info.substring(0, length));
    }

    public final void sendTpsRange(int tpsMin, int tpsMax)
    {
        sendFrame("TMIN=" + tpsMin);

        try
        {
            // A 100 ms pause separates the TMIN and TMAX frames and blocks the calling thread; an
            // interrupt only prints the trace, and TMAX is still sent.
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        sendFrame("TMAX=" + tpsMax);
    }

    public final void sendSn(int serialNumber, int partNumber, int hwVersion)
    {
        // Fields are colon-separated with a trailing colon; for example, 12, 3 and 2 give
        // "SN=12:3:2:".
        sendFrame("SN=" + serialNumber + ":" + partNumber + ":" + hwVersion + ":");
    }

    /**
     * Użytkownik wysyła ustawienia przycisków do skanowania.
     */
    public final void sendScanChannels()
    {
        int i = 0;
        // one bit per camshaft channel that is not selected
        for (int channel = 0; channel < 4; channel++)
        {
            if (!app.mainPanel.camPanels[channel].toggleBox.isSelected())
            {
                i |= 1 << channel;
            }
        }
        // A value of 15 means none of the four channels is selected. Both branches send the same
        // SCA frame; only the log line differs. For example, channels 0 and 2 unselected give
        // 1|4 = 5, which sends "SCA=5".
        if (i < 15)
        {
            sendFrame("SCA=" + i);
        } else
        {
            sendFrame("SCA=" + i);
            System.out.println("Brak zaznaczonych wałkow do skanowania.");
        }
    }

    /**
     * Wraps text as "&text<CRC>n#", where n is the sum of its bytes in the platform charset taken
     * modulo 256. For example, "GET=MAP" sums to 507 and goes out as "&GET=MAP<CRC>251#". Java
     * bytes are signed, so non-ASCII bytes subtract, but the mask still yields 0 to 255. Returns
     * false and only logs the frame when no port is open.
     */
    public final boolean sendFrame(String text)
    {
        String frame = "&";
        int modulo256CRC = 0;
        for (byte b : text.getBytes())
        {
            modulo256CRC += b;
        }

        frame += text + "<CRC>" + (modulo256CRC & 0xff) + "#";

        if (port != null && port.isOpen())
        {
            byte[] frameBytes = frame.getBytes();
            port.writeBytes(frameBytes, frameBytes.length);
            System.out.println(frame);
            return true;
        } else
        {
            System.out.println(frame);
            return false;
        }
    }

    private App app;
    /**
     * Filled when the object is built; here only the constructor lists it.
     */
    SerialPort[] ports = SerialPort.getCommPorts();
    private SerialPort port;
    private Timer timer;
    /**
     * Keep-alive ticks since the last VINF frame or openPort call.
     */
    private int timeoutCount;
    /**
     * VINF frames since the last reset, capped at 10; PortTestDialog zeroes it for each port it
     * tries.
     */
    int frameCount;
    boolean fqnotReceived = false;
}
