/*
 * Takes each JSON text message from the device and first passes the raw text to the live view and
 * the logger. It then parses the text and sends every key it knows to the matching widgets across
 * the application. The gauge cards in this panel are matched to keys by their titles; every other
 * key reaches its panel through app. The fields rpm, map, gndNotConnected and pkn keep values
 * between keys and between messages. Keys are handled in a fixed order, so a key read later in a
 * message can use a value that an earlier key in the same message set.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import com.jaldalin.calib.TpsControl;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class GaugePanel extends JPanel implements ActionListener {
  private App app;
  /**
   * One colour object shared by the four NF cards, so all of them are drawn in the same green.
   */
  private Color nfColor = new Color(86, 130, 49);

  /**
   * Package-private because ScanPanel reads both fields through app.gaugePanel to decide whether
   * the auto scan needs confirmation.
   */
  Boolean gndNotConnected=false;
  /**
   * Holds the last PKN value received and stays 0 until a message carrying PKN arrives.
   */
  int pkn=0;

   
  /**
   * Each card's title is also the JSON key whose value it shows. The cards fill the 4-by-3 grid
   * row by row, and twelve cards fill it exactly.
   */
  private StatusCard[] gauges = {
    new StatusCard(this, "RPM", "RPM", new Color(49, 173, 171)),
    new StatusCard(this, "RANG", "Deg", new Color(142, 125, 28)),
    new StatusCard(this, "EXAN", "Deg", new Color(171, 38, 21)),
    new StatusCard(this, "EMUL", "BOOL", Color.BLUE),
    new StatusCard(this, "REP", "BOOL", new Color(142, 75, 166)),
    new StatusCard(this, "NF1", "Deg", nfColor),
    new StatusCard(this, "NF2", "Deg", nfColor),
    new StatusCard(this, "NF3", "Deg", nfColor),
    new StatusCard(this, "NF4", "Deg", nfColor),
    new StatusCard(this, "MAP", "BAR", Color.BLACK),
    new StatusCard(this, "GS", "BOOL", Color.BLACK),
    new StatusCard(this, "PKN", "-", Color.BLACK),
  };

public GaugePanel(App app) {
    this.app = app;  // powiązanie z kontekstem aplikacji

    // The grid has twelve cells, one for each entry in gauges.
    setLayout(new GridLayout(4, 3)); // 4 wiersze, 3 kolumny

    for (StatusCard gauge : gauges) {
        add(gauge);
    }
}

 /**
  * rxCount only numbers the messages in the console output. rpm, map and rang keep their last
  * values, so a message that carries RANG or MAP without RPM is paired with the rpm from an
  * earlier message.
  */
 private int rxCount=0;
 private int rpm,map,rang;
 
  /**
   * Runs all the key handlers in one pass over a single message. Keys that are absent leave their
   * widgets unchanged, except TYPE and APP, whose absence also resets state.
   */
  public final void handleMessage(String receivedData) {

    JSONParser parser = new JSONParser();
    System.out.println("Rx cnt =" + rxCount++);
    // The raw text is handed over before parsing, so the live view and the logger receive it even
    // when parsing fails.
    if (app.mainPanel.liveView != null) {
           app.mainPanel.liveView.store.loadJson(receivedData);
           app.mainPanel.liveView.repaint();
    }
        if (app.logger != null) {
                      app.logger.logJson(receivedData);
        }

    try {
        JSONObject json = (JSONObject) parser.parse(receivedData);
        int value;
 
        for (StatusCard gauge : gauges){
                String label = gauge.title;
                if (json.containsKey(label)) {
                      // The value is cast to Long because json-simple returns integer numbers as
                      // Long. Formatting an int with "0.#" gives plain digits, e.g. 1500 becomes
                      // "1500".
                      value = ((Long) json.get(label)).intValue();
                     gauge.value = new DecimalFormat("0.#").format(value);
                       
                     gauge.repaint(); // tylko ten jeden panel się odświeża
                }
        }

               
    // The mere presence of TYPE starts the progress dialog and sets a 100 ms serial timer delay. A
    // message without TYPE stops the dialog and sets the delay back to 250 ms.
    String type = (String) json.get("TYPE");
    if (type!=null) {
         app.progressDialog.setLocationRelativeTo(app.frame);
        app.progressDialog.setRunning(true);
        app.serial.timerDelay=100; //dla tapo 
    }else{
        app.progressDialog.setRunning(false);
        app.serial.timerDelay=250;
    }


 // RPM is handled before RANG and MAP, so their target updates use the rpm from this message when
 // it is present.
 if (json.containsKey("RPM")) {

               value = ((Long) json.get("RPM")).intValue();
               app.eastPanel.rpmPanel.setValue(value);
               rpm = value;
               app.mainPanel.oscilloscope.rpmSeries.add(value);
               app.mainPanel.oscilloscope.repaint();
           }

           if (json.containsKey("SNN")) {
               int sn = ((Long)json.get("SNN")).intValue();
               app.mainPanel.deviceInfoPanel.snValue.setText(json.get("SNN").toString());
               // The label shows the raw number, while the east panel pads it to six digits, e.g.
               // 42 becomes "000042".
               app.eastPanel.snnPanel.setValue(String.format("%06d", sn));
           }

           if (json.containsKey("PDN")) {
               app.mainPanel.deviceInfoPanel.prodDateValue.setText(json.get("PDN").toString());
           }

           if (json.containsKey("HWN")) {
              app.mainPanel.deviceInfoPanel.hwVerValue.setText(json.get("HWN").toString());

              int hw = ((Long)json.get("HWN")).intValue();
              // The integer is shown divided by 100, e.g. 123 becomes 1.23.
              app.eastPanel.hwVersionPanel.setValue((double)hw/100);
           }

         if (json.containsKey("LS")) {

              value = ((Long) json.get("LS")).intValue();
              app.eastPanel.lostSyncPanel.setValue(value);
         }

         if (json.containsKey("REP")) {
          value = ((Long) json.get("REP")).intValue();
          app.eastPanel.repeaterPanel.setValue(value>0);
         }

    if (json.containsKey("RANG")) {

              value = ((Long) json.get("RANG")).intValue();
              rang = value;
              app.mainPanel.fuelMapPanel.rpmSeries.moveTarget(rpm,rang);
              // The angle arrives multiplied by 100, e.g. 1234 is shown as 12.34. The oscilloscope
              // series is given the unscaled value.
              app.eastPanel.anglePanel.setValue((float)value/100);
              app.mainPanel.oscilloscope.realAngleSeries.add(value);
         }

         if (json.containsKey("EXAN")) {

              value = ((Long) json.get("EXAN")).intValue();
              app.eastPanel.reqAnglePanel.setValue((float)value/100);
              app.mainPanel.oscilloscope.expAngleSeries.add(value);
         }

                if (json.containsKey("PKN")) {

              value = ((Long) json.get("PKN")).intValue();
              app.footer.setPknoise(value);
              app.mainPanel.diagPanel.setNoise(value);
              pkn=value;
         }

        if (json.containsKey("MAP")) {

              value = ((Long) json.get("MAP")).intValue();
              map = value;
              // The label is set again on every MAP value. The value is scaled like the angles,
              // e.g. 250 becomes 2.5.
              app.eastPanel.mapPanel.setLabel("cp.Map");
              app.eastPanel.mapPanel.setValue((float)value/100);
              app.canvas.updateInterpolatedPoint(rpm,map);
              app.mainPanel.oscilloscope.mapSeries.add(value);
         }

           if (json.containsKey("M2M")) {

              value = ((Long) json.get("M2M")).intValue();
             
              // Uses the map set by MAP above in the same message, or the last one received.
              app.mainPanel.fuelMapPanel.loadSeries.moveTarget(map,value);
           
         }

     // TPS is handled before M2TM so that the load target uses the percentage computed from this
     // message.
     if (json.containsKey("TPS")) {

              value = ((Long) json.get("TPS")).intValue();
              TpsControl.update(value);
              app.eastPanel.tpsPanel.setValue(TpsControl.getPercent());
         }

         if (json.containsKey("M2TM")) {

              value = ((Long) json.get("M2TM")).intValue();
              app.mainPanel.fuelMapPanel.tpsSeries.moveTarget(TpsControl.getPercent(),value);
           
         }

         if (json.containsKey("LSENS")) {
           String sensorType = json.get("LSENS").toString();
              app.mainPanel.sensorSettings.setSensorType(sensorType);
         }

         if(json.containsKey("TMAX")) {
            int tps = ((Long)json.get("TMAX")).intValue();
            // Integer division drops the last two digits before the result is scaled by a tenth,
            // e.g. 4567 becomes 45 and then 4.5.
            tps=tps/100; 
            TpsControl.maxValue= (double)tps/10;
         }

         if(json.containsKey("TMIN")) {
            int tps = ((Long)json.get("TMIN")).intValue();
            tps=tps/100; 
            TpsControl.minValue= (double)tps/10;
          }

         if(json.containsKey("GND")){

              int gnd = ((Long)json.get("GND")).intValue();
              app.footer.onGndStatus(gnd);
              // Zero means connected and any other value means not connected. The flag below is
              // what ScanPanel checks before an auto scan.
              if(gnd==0){
               app.mainPanel.diagPanel.gndValueLabel.setText(Translations.translate("gnd.connected"));
                    app.mainPanel.diagPanel.stateLabel.setForeground(Color.BLACK);
              }
              else{
                app.mainPanel.diagPanel.gndValueLabel.setText(Translations.translate("gnd.notConnected"));
                 app.mainPanel.diagPanel.stateLabel.setForeground(Color.RED);
              } 

             gndNotConnected=gnd!=0; 
         }

         // The serial input panel is shown when SNF is nonzero and hidden when it is zero. A panel
         // that is already in the requested state is left alone.
         if(json.containsKey("SNF")){
              int snf= ((Long)json.get("SNF")).intValue();
              boolean astatus=snf!=0;
              if(app.mainPanel.deviceInfoPanel.serialInputPanel.isVisible()){
                  if(!astatus)
                  app.mainPanel.deviceInfoPanel.serialInputPanel.setVisible(false);
              }
              else
              if(astatus){
              app.mainPanel.deviceInfoPanel.serialInputPanel.setVisible(true);
              }
         }

         if(json.containsKey("SCR")){
             System.out.println("Scan OK");
             value=((Long)json.get("SCR")).intValue();
                    // drawCount takes every SCR value, including the ones that no case below
                    // handles.
                    app.mainPanel.crankPanel.drawCount=value;
                    switch(value){

                       case 1: 
                         // In automatic mode a successful crank scan chains into the cam scan.
                         // Each cam toggle copies its diag panel's active state, a tooth
                         // adaptation window is chosen, and the channel scan request is sent. In
                         // manual mode only a message is shown.
                         if(!app.mainPanel.signalHeader.manualCheck.isSelected()){
                           app.mainPanel.camPanels[0].toggleBox.setSelected(app.mainPanel.diagPanel.cam1Panel.isActive());
                           app.mainPanel.camPanels[1].toggleBox.setSelected(app.mainPanel.diagPanel.cam2Panel.isActive());
                           app.mainPanel.camPanels[2].toggleBox.setSelected(app.mainPanel.diagPanel.cam3Panel.isActive());
                           app.mainPanel.camPanels[3].toggleBox.setSelected(app.mainPanel.diagPanel.cam4Panel.isActive());  
                           SensorSettingsPanel sets = app.mainPanel.sensorSettings;
                           ToothPanel tooth = app.mainPanel.crankPanel;
                           int len=tooth.duty.length;
                           System.out.println("Ustaw adaptacje!!!");
                           // dobór okna adaptacji do liczby zębów
                           int ww=40;
                           if(len>40){
                              ww=10;
                           }
                           if(len<=40&& len>30){
                            ww=20;
                          }
                          if(len<=30&& len>20){
                            ww=30;
                          }
                          if(len<=20){
                              ww=40;
                            }
                          // Every item is compared with the boxed ww and each match is selected.
                          // If no item matches, the current selection stays.
                          for (int i = 0; i < sets.toothAdaptationCombo.getItemCount(); i++) {
                               if (sets.toothAdaptationCombo.getItemAt(i).equals(ww)) {
                                   sets.toothAdaptationCombo.setSelectedIndex(i);
                                   sets.toothAdaptationCombo.repaint();
                               }
                           }
                           try {
                           // Waits 100 ms on the calling thread after the combo changes and before
                           // the channel scan request is sent.
                           Thread.sleep(100);
                           } catch (InterruptedException e) {
                           e.printStackTrace();
                           }

                           app.serial.sendScanChannels();

                      }  else{
                               new MessageDialog(app,Translations.translate("rvp.scanOK"));
                           }
               break;
                        case 2:  new MessageDialog(app,Translations.translate("rvp.scanFail"));
                                break;
                        case 3: new MessageDialog(app,Translations.translate("rvp.scanTo"));
                                break;
                        default:break; 
              }
               
         } 
        
         if(json.containsKey("SCRP")){

            value=((Long)json.get("SCRP")).intValue();
             
            // Any nonzero value marks the crank panel as scanning.
            app.mainPanel.crankPanel.setScanning(value!=0);
         }

         if(json.containsKey("RDP")){
          value=((Long)json.get("RDP")).intValue();
          app.mainPanel.deviceInfoPanel.showRdpStatus(value);
         }

        if(json.containsKey("NF1")){
            value=((Long)json.get("NF1")).intValue();
            app.mainPanel.diagPanel.cam1Panel.setPhase(value);
        }

         if(json.containsKey("NF2")){
            value=((Long)json.get("NF2")).intValue();
            app.mainPanel.diagPanel.cam2Panel.setPhase(value);
        }

         if(json.containsKey("NF3")){
            value=((Long)json.get("NF3")).intValue();
            app.mainPanel.diagPanel.cam3Panel.setPhase(value);
        }

         if(json.containsKey("NF4")){
            value=((Long)json.get("NF4")).intValue();
            app.mainPanel.diagPanel.cam4Panel.setPhase(value);
        }

         if(json.containsKey("FC1")){
            value=((Long)json.get("FC1")).intValue();
             app.mainPanel.diagPanel.cam1Panel.setFrequency(value);
        }
        //fc2
        if(json.containsKey("FC2")){
            value=((Long)json.get("FC2")).intValue();
             app.mainPanel.diagPanel.cam2Panel.setFrequency(value);
        }
        //fc3
          if(json.containsKey("FC3")){
            value=((Long)json.get("FC3")).intValue();
              app.mainPanel.diagPanel.cam3Panel.setFrequency(value);
        }
        //fc4
        if(json.containsKey("FC4")){
            value=((Long)json.get("FC4")).intValue();
             app.mainPanel.diagPanel.cam4Panel.setFrequency(value);
        }

        //FCR
        if(json.containsKey("FCR")){
            value=((Long)json.get("FCR")).intValue();
             app.mainPanel.diagPanel.setSignalFrequency(value);
        }

       
        if(json.containsKey("GS")){
               value=((Long)json.get("GS")).intValue();
              // Only the value 1 turns the gas indicator off; every other value turns it on.
              app.eastPanel.gasPanel.setValue(value!=1);

        }

        if(json.containsKey("VBL")){
                   value=((Long)json.get("VBL")).intValue();
                   app.mainPanel.deviceInfoPanel.boloVerValue.setText(value+"");
        }

          // SNUM sets the sensor count. A message that has DA but no SNUM resets the count to 0.
          if(json.containsKey("SNUM")){
                     value=((Long)json.get("SNUM")).intValue();
                     app.footer.deviceDescriptor.setValue(value);
                     app.mainPanel.deviceInfoPanel.sensorCount=value;
                     app.mainPanel.deviceInfoPanel.updateAlgorithmLabel();
          }else{
              if(json.containsKey("DA")){
                  app.footer.deviceDescriptor.setValue(0);
                  app.mainPanel.deviceInfoPanel.sensorCount=0;
                  app.mainPanel.deviceInfoPanel.updateAlgorithmLabel();
              }
          }

          // DA is handled after SNUM, so the algorithm label is refreshed again with the new
          // algorithm type. The value 1 means DIGITAL and every other value means ANALOG.
          if(json.containsKey("DA")){
              value=((Long)json.get("DA")).intValue();
                if (value == 1) {
                     app.mainPanel.deviceInfoPanel.algorithmType="DIGITAL";
                     app.footer.deviceDescriptor.setSensorType(DeviceDescriptor.SensorType.WarDigtal);
                      app.mainPanel.deviceInfoPanel.updateAlgorithmLabel();

                }
                else{
                    app.footer.deviceDescriptor.setSensorType(DeviceDescriptor.SensorType.WarAnalog);
                    app.mainPanel.deviceInfoPanel.algorithmType="ANALOG";
                    app.mainPanel.deviceInfoPanel.updateAlgorithmLabel();
                     app.mainPanel.crankPanel.repaint();
                }

        }
   
          if(json.containsKey("VER")){
                  value=((Long)json.get("VER")).intValue();
                  app.mainPanel.deviceInfoPanel.firmVerValue.setText(value+"");
                  // The version is shown together with VBL from the same message, or with 0 when
                  // VBL is absent.
                  if(json.containsKey("VBL")){
                      int volt = ((Long)json.get("VBL")).intValue();
                       app.eastPanel.showVersion(value,volt);
                  }else{
                       app.eastPanel.showVersion(value,0);
                  }
         }

         if(json.containsKey("ERR")){

                  int status = ((Long)json.get("ERR")).intValue();
                  app.eastPanel.errorPanel.updateErrors(status);      
         }

       if(json.containsKey("SCAP")){
                  

                  int sts = ((Long)json.get("SCAP")).intValue();
                       // All four cam panels get the same scanning state.
                       app.mainPanel.camPanels[0].setScanning(sts!=0);
                       app.mainPanel.camPanels[1].setScanning(sts!=0);
                       app.mainPanel.camPanels[2].setScanning(sts!=0);
                       app.mainPanel.camPanels[3].setScanning(sts!=0);
         }

         // A message without APP hides the bootloader marker. An APP value other than "BOLO"
         // leaves it as it was.
         if(json.containsKey("APP")){
                 if(json.get("APP").equals("BOLO")){
                     app.footer.setBootloaderVisible(true);
                 }
         }else{
            app.footer.setBootloaderVisible(false);
         }
    
         if(json.containsKey("SAS")){

                  int val = ((Long)json.get("SAS")).intValue();
                  app.mainPanel.sensorSettings.setSasLimit(val);
        }
         if(json.containsKey("HALV")){
                  

                  int volt = ((Long)json.get("HALV")).intValue();
                  // The value 4 selects the four-volt button and every other value selects the
                  // five-volt button.
                  if(volt==4){
                    app.mainPanel.sensorSettings.fourVoltButton.setSelected(true);
                  }
                  else{
                     app.mainPanel.sensorSettings.fiveVoltButton.setSelected(true);
                  }
        }
        
 
         if(json.containsKey("WINS")){
                  value = ((Long)json.get("WINS")).intValue();
            app.mainPanel.sensorSettings.setSasWindow(value);
         }

           if(json.containsKey("TADP")){
                  value = ((Long)json.get("TADP")).intValue();
            app.mainPanel.sensorSettings.setToothAdaptation(value);
         }

          if(json.containsKey("FRP")){
                  value = ((Long)json.get("FRP")).intValue();
            app.mainPanel.sensorSettings.setOnOff(value);
         }


       if(json.containsKey("TMAP")){
            app.mainPanel.selectMode(json.get("TMAP").toString());
          
        }
     
       if(json.containsKey("SWD")){
         value = ((Long)json.get("SWD")).intValue();
            app.mainPanel.sensorSettings.setSwitchDelay(value);
        }

       if(json.containsKey("SCA")){
           System.out.println("Scan CAM OK");
          value = ((Long)json.get("SCA")).intValue();
              // A result dialog is shown for values 1 to 3. drawCount is still set on all four cam
              // panels for any value.
              switch(value){
                        case 1: new MessageDialog(app,Translations.translate("rvp.scanOKCam"));
                            break;
                        case 2:  new MessageDialog(app,Translations.translate("rvp.scanFailCam"));
                            break;
                        case 3: new MessageDialog(app,Translations.translate("rvp.scanToCam"));
                            break;
                        default:break; 
                        }
               
                       app.mainPanel.camPanels[0].drawCount=value;
                       app.mainPanel.camPanels[1].drawCount=value;
                       app.mainPanel.camPanels[2].drawCount=value;
                       app.mainPanel.camPanels[3].drawCount=value;
        }

     
    } catch (ParseException e) {
        // A parse failure skips every widget update for this message, but the live view and the
        // logger have already received the raw text.
        e.printStackTrace();
    }

}

    @Override
    public final void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Unimplemented method 'actionPerformed'");
    }
}
