/*
 * Builds the live sensor channels and feeds them from JSON. The constructor appends thirteen
 * SensorChannel objects, each with its own RingBuffer, to a static list that findChannel and
 * loadJson share. loadJson parses one JSON object of integer readings keyed by channel name,
 * appends each reading to its channel's buffer and updates that channel's value label and checkbox
 * text.
 */
package com.jaldalin.gauge;

import com.jaldalin.RingBuffer;
import com.jaldalin.Translations;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Klasa dostarczająca wiele obiektów Channel do loggera lub wykresów
 * Domyślnie jest tworzone 13 kanałów jednocześnie
 *
 */
public final class ChannelStore {

	private ChannelCatalog catalog;
	
	/**
	 * The list is static and never cleared, so each ChannelStore constructed appends another
	 * thirteen channels.
	 */
	public static final List<SensorChannel> channels;
	
	static {
		channels = new ArrayList<>();
	}
	
	public ChannelStore() {
		// The catalog must exist before the channels are built, because SensorChannel resolves its
		// info through ChannelCatalog.findById.
		catalog = new ChannelCatalog();
		
		channels.add(new SensorChannel("RPM",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("RANG", new RingBuffer(), catalog));
		channels.add(new SensorChannel("EXAN", new RingBuffer(), catalog));
		channels.add(new SensorChannel("EMUL", new RingBuffer(), catalog));
		channels.add(new SensorChannel("REP",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("MAP",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("GS",   new RingBuffer(), catalog));
		channels.add(new SensorChannel("NF1",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("NF2",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("NF3",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("NF4",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("PKS",  new RingBuffer(), catalog));
		channels.add(new SensorChannel("TPS",  new RingBuffer(), catalog));	
	}
	
	/**
	 * Scans the whole list and keeps the last match, so with duplicate names the newest channel
	 * wins; returns null if no channel matches.
	 */
	public static SensorChannel findChannel(String name) {
		SensorChannel result = null;
		
		for (SensorChannel channel : channels) {
			if (channel.name.equals(name)) {
				result = channel;
			}
		}
		return result;
	}
	
	public final void loadJson(String json) {
		
        JSONParser parser = new JSONParser();  
  
        try {    
  
            JSONObject jsonObject = (JSONObject) parser.parse(json);
               
            for (SensorChannel channel : channels) {
    			
            	if (jsonObject.containsKey(channel.name)) {
            	
            		int value = ((Long) jsonObject.get(channel.name)).intValue();
            		
            		channel.source.add(value);
            		
            		// The raw reading is shown first, and a selected checkbox then overwrites it
            		// with the typed form.
            		channel.view.channelPanel.setValueText(""+value);

    				if (channel.view.checkBox.isSelected()) {  				
        				    if (channel.info.valueType == Integer.class) {
        				    	// Integer channels use integer division: RPM 3000 with divisor 1
        				    	// shows 3000, and NF1 1234 with divisor 100 shows 12°.
        				    	channel.view.channelPanel.setValueText(value 
        								/ channel.info.scaleFactor + channel.info.unit);
        				    	channel.view.checkBox.setText(Translations.translate(channel.info.logKey));
        				    }
        				    if (channel.info.valueType == Boolean.class) {
        				    	// Only a raw 1 reads ON; 0 and every other value read OFF.
        				    	channel.view.channelPanel.setValueText((value == 1) ? "ON" : "OFF");
        				    	channel.view.checkBox.setText(Translations.translate(channel.info.logKey));			
        				    }
        				    if (channel.info.valueType == Float.class) {
        				    	// Float channels divide in double and round to one decimal: RANG
        				    	// 1234 with divisor 100 shows 12.3°.
        				    	channel.view.channelPanel.setValueText(String.format("%.1f",(double)value
        								/ channel.info.scaleFactor) + channel.info.unit);
        				    }
        			}
    				channel.view.checkBox.setText(Translations.translate(channel.info.logKey));
            	}
            }
        } catch (ParseException e) {  

            // On a parse error only the stack trace is printed, and no channel is updated.
            e.printStackTrace();  
        }      
    }
}
