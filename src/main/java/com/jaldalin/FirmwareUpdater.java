/*
 * Runs a firmware update over the serial link as a state machine on its own thread. It sends a
 * reset (or EEPROM-erase) message, then a flash erase, then each line of the chosen file as a data
 * message, and finally a verify message. Each step fills the shared outgoing frame, sends it
 * through app.serial and waits on this object's monitor for up to a timeout. wake() can cut that
 * wait short, and an acknowledgement counts only if received matches the counter and id stored in
 * sent. open() hands out the stored static instance while one is held, and the progress dialog's
 * bar follows the bytes sent.
 */
package com.jaldalin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;

public final class FirmwareUpdater extends Thread {
    private BufferedReader reader;
    private File file;
    /**
     * True only while run() is inside its loop. It is set and cleared while holding the monitor.
     */
    private boolean running;
    private boolean proceed = false;
    /**
     * Characters of the file consumed so far plus two per line, fed to the progress bar whose
     * maximum is the file length.
     */
    private int bytesRead;
    private JProgressBar progressBar;
    /**
     * state is the step to run next. nextState is where WAIT and a matched WAIT_ACK go. retryState
     * is where a missing acknowledgement goes, with IDLE meaning no retry, so the update fails.
     */
    private int state;
    private int nextState;
    private int retryState;
    private App app;
    private UpdateProgressDialog dialog;
    /**
     * Message ids written into outgoing.id. An acknowledgement must carry the same id in
     * received.third.
     */
    private Integer resetType = 5;
    private Integer eraseType = 2;
    private Integer dataType = 3;
    private Integer verifyType = 4;
    private Integer eepEraseType = 1;
    /**
     * Each send stamps the current value into sent.second and into the frame, then adds one, so
     * every message, resends included, gets a new counter.
     */
    private Integer messageCounter;
    private MessageFrame outgoing;
    private Triple sent;
    /**
     * Not private. Apart from sendMessage clearing first, this class only reads it, comparing all
     * three fields with sent in WAIT_ACK.
     */
    Triple received;
    private boolean keepGoing;
    private boolean cancelled;
    private static FirmwareUpdater instance;
    private static boolean started;
    /**
     * Milliseconds each WAIT or WAIT_ACK step waits. Every state that sends a message sets it to
     * that message's value.
     */
    private int timeout;
    private String lastLine;
    /**
     * Resends of the current line, reset to zero whenever a new line is sent.
     */
    private int lineRetries;
    private int maxRetries;
    private String okMessage;
    private String failTitle;
    private String failMessage;
    /**
     * Static and read by START to choose EEPROM erase over reset. open() clears it on every call.
     */
    private static boolean eepEraseMode;

    /**
     * Takes the path from a file chooser when filePath is null, otherwise uses it directly. Either
     * way it creates the progress dialog, opens the file, starts the thread and sets the static
     * started flag that open() checks.
     */
    private FirmwareUpdater(App owner, String filePath) {
        this.outgoing = new MessageFrame();
        this.sent = new Triple();
        this.received = new Triple();
        this.keepGoing = true;
        this.cancelled = false;
        this.timeout = 1000;
        this.lineRetries = 0;
        this.maxRetries = 3;
        this.state = UpdateStep.IDLE;
        this.nextState = UpdateStep.FAIL;
        this.running = false;

        this.messageCounter = 0;
        this.app = owner;
        this.okMessage = Translations.translate("upd.updateOk");
        this.failTitle = Translations.translate("upd.updateFailTittle");
        this.failMessage = Translations.translate("upd.upbdateFail");
        if (filePath == null) {
            File firmwareDir = new File(System.getProperty("user.dir"), "Firmware");
            // If the folder can't be made, the constructor returns without opening the chooser or
            // starting a thread.
            if (!firmwareDir.exists() && !firmwareDir.mkdirs()) {
                System.out.println("blad tworzenia folderu");
                return;
            }

            JFileChooser chooser = new JFileChooser(firmwareDir);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(new FileFilter() {
                public final boolean accept(File candidate) {
                    if (candidate.isDirectory()) {
                        return true;
                    }
                    // Files are shown only if FirmwareScanner can parse their name and the sensor
                    // count matches the connected device. Directories always stay visible so the
                    // user can browse.
                    int expected = app.footer.deviceDescriptor.sensorCount;

                    if (candidate != null && candidate.isFile()) {
                    	FirmwareScanner.FirmwareInfo info = FirmwareScanner.parseFirmwareName(candidate.getName());
                        return info != null && info.getSensorCount() == expected;
                    } else {
                        return false;
                    }
                }

                public final String getDescription() {
                    return Translations.translate("upd.FromForSensorNumber") + " " + app.footer.deviceDescriptor.sensorCount + " " + Translations.translate("upd.FilterExtension");
                }
            });
            chooser.setDialogTitle(Translations.translate("upd.FCtittle"));
            if (chooser.showOpenDialog(owner.frame) == JFileChooser.APPROVE_OPTION) {
                this.dialog = new UpdateProgressDialog(owner);
                // The bar must be taken before openFile(), which sets its maximum from the file
                // length.
                this.progressBar = this.dialog.progressBar;
                this.openFile(chooser.getSelectedFile().getAbsolutePath());
                System.out.println(chooser.getSelectedFile().getAbsolutePath());
                started = true;
                this.start();
            } else {
                started = false;
            }
        } else {
        	this.dialog = new UpdateProgressDialog(owner);
            this.progressBar = this.dialog.progressBar;
            this.openFile(filePath);
            started = true;
            this.start();
        }
    }

    /**
     * Returns the stored updater if one exists. Otherwise it builds one and keeps it only if the
     * constructor started the thread, so cancelling the chooser returns null.
     */
    public static FirmwareUpdater open(App app, boolean key, int spacer, String filePath) {
        if (instance == null) {
        	instance = new FirmwareUpdater(app, filePath);
            if (!started) {
            	instance = null;
            }
        }
        eepEraseMode= false;
        return instance;
    }

    /**
     * Clearing received.first before the write means an acknowledgement left over from an earlier
     * message can't match the new one. Example: the first reset goes out with counter 0, the erase
     * with 1, and the first data line with 2.
     */
    private void sendMessage() {
        this.sent.second = this.messageCounter;
        this.sent.third = this.outgoing.id;
        // Only reset and EEPROM-erase messages get a 50 ms pause before sending.
        if (this.outgoing.id == this.resetType || this.outgoing.id == this.eepEraseType) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        this.received.first = 0;
        this.app.serial.sendUpdate(this.outgoing.toString());
        this.messageCounter = this.messageCounter + 1;
    }

    private void openFile(String path) {
        try {
            this.file = new File(path);
            this.reader = new BufferedReader(new FileReader(path));
            System.out.println("File " + path + " Size = " + this.file.length());
            // The byte length is cast to int, so the bar range holds only for files below 2 GiB.
            this.progressBar.setMaximum((int)this.file.length());
            this.state = UpdateStep.START;
            this.bytesRead = 0;
        } catch (IOException ex) {
            ex.printStackTrace();
            // A file that can't be read ends the update with the failure message.
            this.state = UpdateStep.FAIL;
        }

    }

    /**
     * Runs one state and returns false once SUCCESS or FAIL has shown its dialog, which ends
     * run()'s loop. It is called only from run() with the monitor held, which wait() requires.
     */
    private boolean step() {
        boolean running = true;
        switch (this.state) {
            // A plain delay: the next state follows after the timeout or a wake(), with no check
            // of received.
            case UpdateStep.WAIT:
                try {
                    this.wait(this.timeout);
                    this.state = this.nextState;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                break;
            case UpdateStep.WAIT_ACK:
                try {
                    this.wait(this.timeout);
                    // All three fields must agree. Example: after the erase was sent with counter
                    // 1 and id 2, the reply needs a nonzero first, second 1 and third 2.
                    if (this.received.first != 0 && this.received.second == this.sent.second && this.received.third == this.sent.third) {
                        System.out.println("FAILACK ok RecivedMsg.ACK=" + this.received.first + "RecivedMsg.MsgCnt=" + this.received.second + "SendMsg.MsgCnt=" + this.sent.second + "RecivedMsg.MsgId=" + this.received.third + "SendMsg.MsgId=" + this.sent.third);
                        this.state = this.nextState;
                        break;
                    }

                    System.out.println("ACK ok");
                    // No acknowledgement or a mismatched one: IDLE means this message has no
                    // retry, so the update fails.
                    if (this.retryState == UpdateStep.IDLE) {
                        this.state = UpdateStep.FAIL;
                    } else {
                        System.out.println("UPDATE REPEAT WRITE!!!!");
                        this.state = this.retryState;
                    }
                    break;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                break;
            case UpdateStep.START:
                // EEPROM erase allows 6000 ms before the next step, reset only 1000 ms.
                if (FirmwareUpdater.eepEraseMode) {
                    System.out.println("EEP ERASE andGo to bolo...");
                    this.outgoing.id = this.eepEraseType;
                    this.outgoing.count = this.messageCounter;
                    this.outgoing.payload = "-";
                    this.timeout = 6000;
                }
                else {
                    System.out.println("Go to bolo...");
                    this.outgoing.id = this.resetType;
                    this.outgoing.count = this.messageCounter;
                    this.outgoing.payload = "-";
                    this.timeout = 1000;
                }
                this.sendMessage();
                // The reset is not acknowledged. After the delay the machine goes straight to
                // ERASE.
                this.state = UpdateStep.WAIT;
                this.nextState = UpdateStep.ERASE;
                this.retryState = UpdateStep.IDLE;
                break;
            case UpdateStep.ERASE:
                try {
                    // An extra second before the erase. An interrupt only shortens this pause.
                    this.wait(1000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                System.out.println("Flash erase start.");
                this.outgoing.id = this.eraseType;
                this.outgoing.count = this.messageCounter;
                this.outgoing.payload = "-";
                this.sendMessage();
                // The erase gets a 10 s window for its acknowledgement before the update fails.
                this.timeout = 10000;
                this.state = UpdateStep.WAIT_ACK;
                this.nextState = UpdateStep.WRITE_LINE;
                this.retryState = UpdateStep.IDLE;
                break;
            case UpdateStep.WRITE_LINE:
                System.out.println("WriteLine");

                try {
                    String line;
                    if ((line = this.reader.readLine()) != null) {
                        this.bytesRead += line.length();
                        // Two more per line for the line ending the reader drops. Example: a
                        // 43-character line adds 45.
                        this.bytesRead += 2;
                        this.outgoing.id = this.dataType;
                        this.outgoing.count = this.messageCounter;
                        this.outgoing.payload = line;
                        // Lines of four characters or fewer are counted but not sent. The state
                        // stays WRITE_LINE, so the next step reads the following line.
                        if (!(line.length() <= 4)) {
                            this.sendMessage();
                            this.progressBar.setValue(this.bytesRead);
                            this.progressBar.repaint();
                            this.timeout = 1000;
                            this.lastLine = line;
                            this.state = UpdateStep.WAIT_ACK;
                            this.nextState = UpdateStep.WRITE_LINE;
                            this.retryState = UpdateStep.RETRY_LINE;
                            this.lineRetries = 0;
                        }
                    }
                    else {
                        System.out.println("Go to Ver");
                        this.state = UpdateStep.VERIFY;
                        this.reader.close();
                    }
                    break;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case UpdateStep.RETRY_LINE:
                // Post-increment lets values 0 to 3 through, so a line is resent up to four times.
                // The fifth missing acknowledgement, seen with lineRetries at 4, fails the update.
                if (this.lineRetries++ > 3) {
                    this.state = UpdateStep.FAIL;
                    break;
                }
                this.outgoing.id = this.dataType;
                this.outgoing.count = this.messageCounter;
                // The same line goes out again with a new counter. The progress bar is not
                // advanced a second time.
                this.outgoing.payload = this.lastLine;
                this.state = UpdateStep.WAIT_ACK;
                this.nextState = UpdateStep.WRITE_LINE;
                this.retryState = UpdateStep.RETRY_LINE;
                this.sendMessage();
                break;
            case UpdateStep.VERIFY:
                System.out.println("Veryfi start.");
                this.outgoing.id = this.verifyType;
                this.outgoing.count = this.messageCounter;
                this.outgoing.payload = "-";
                this.sendMessage();
                this.timeout = 1000;
                this.state = UpdateStep.WAIT_ACK;
                // Only a matching verify acknowledgement reaches SUCCESS. Otherwise the IDLE retry
                // state leads to FAIL.
                this.nextState = UpdateStep.SUCCESS;
                this.retryState = UpdateStep.IDLE;
                break;
            case UpdateStep.SUCCESS:
                JOptionPane.showMessageDialog(this.app.frame, this.okMessage);
                // The device's state is read again only after a successful update. FAIL leaves it
                // as it is.
                this.app.serial.requestMap();
                System.out.println("End succes!!!");
                running = false;
                break;
            // Reached from an unreadable file, a missing acknowledgement with no retry, or
            // exhausted line retries.
            case UpdateStep.FAIL:
                JOptionPane.showMessageDialog(this.app.frame, this.failMessage, this.failTitle, JOptionPane.ERROR_MESSAGE);
                System.out.println("End fail!!!");
                running = false;
        }

        return running;
    }

    /**
     * Blocks until the worker is inside wait(), since run() holds the monitor at all other times.
     * The notify then ends that wait early.
     */
    public final void wake() {
        synchronized(this) {
            this.proceed = true;
            this.notify();
        }

    }

    /**
     * Holds the monitor for the whole loop, so other threads can enter it only while step() is
     * waiting.
     */
    public final void run() {
        synchronized(this) {
            this.running = true;

            // A cancel ends the loop without reaching FAIL, so no result dialog is shown.
            while(this.keepGoing && !this.cancelled) {
                this.keepGoing = this.step();
            }

            this.running = false;
        }

        // The firmware file is closed on every end: success, failure and cancel.
        try {
            if (this.reader != null) {
                this.reader.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The progress dialog is hidden on every end.
        this.dialog.setVisible(false);
        // Clears the singleton so a later open() can start a new update, unless a cancel already
        // let a newer update take its place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Does not interrupt or notify the thread. run() sees the flag only after the current step,
     * including any wait, returns.
     */
    public final void cancel() {
        this.cancelled = true;
        instance = null;
    }

    static {
        instance = null;
        started = false;
        eepEraseMode = false;
    }
}
