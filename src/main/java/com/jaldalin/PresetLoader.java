/*
 * Holds four fixed presets, each made of three JSON strings in the {"matrix":[[…]]} shape: eight
 * RPM axis values, ten MAP axis values in hundredths, and a 10×8 value table. loadPreset re-wraps
 * each part as a loadMapJson message. It then reads the grid back through mapJson, rpmJson and
 * matrixJson and sends three frames in MAP, RPM, table order, pausing 200 ms after the second and
 * third.
 */
package com.jaldalin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Fills the grid from built-in tables and then sends the grid to the device.
 */
public final class PresetLoader {

	/**
	 * Subclass constructors set all three fields, and loadPreset parses them.
	 */
	public static class PresetData {

		String mapValues;

		String rpmValues;

		String matrixValues;

	}

	public static final class DefaultPreset extends PresetData {

		public DefaultPreset() {

			rpmValues = "{\"matrix\":[[500,950,2000,3000,4000,5000,6000,7000]]}";

			mapValues = "{\"matrix\":[[10,35,40,45,55,65,75,85,95,105]]}";

			matrixValues = "{\"matrix\":[[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,4,4,4,3,2,0],[0,0,6,6,6,4,3,1],[0,0,6,6,6,4,3,1],[0,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1]]}";

		}

	}

	public static final class AlternatePreset extends PresetData {

		public AlternatePreset() {

			rpmValues = "{\"matrix\":[[500,950,2000,3000,4000,5000,6000,7000]]}";

			mapValues = "{\"matrix\":[[10,35,40,45,55,65,75,85,95,105]]}";

			matrixValues = "{\"matrix\":[[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,8,8,8,5,3,1],[0,0,9,9,9,6,4,2],[0,0,9,9,9,6,4,2],[0,8,9,9,9,6,4,2],[8,8,9,9,9,6,4,2],[8,8,9,9,9,6,4,2],[8,8,9,9,9,6,4,2],[8,8,9,9,9,6,4,2]]}";

		}

	}

	/**
	 * Same RPM axis as the other presets, but a wider MAP axis of 0.10 to 2.75 once divided by
	 * 100.
	 */
	public static final class WidePreset extends PresetData {

		public WidePreset() {

			rpmValues = "{\"matrix\":[[500,950,2000,3000,4000,5000,6000,7000]]}";

			mapValues = "{\"matrix\":[[10,35,60,85,110,140,170,200,235,275]]}";

			matrixValues = "{\"matrix\":[[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,4,4,4,3,2,0],[0,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1],[4,4,6,6,6,4,3,1]]}";

		}

	}

	public static final class WideAlternatePreset extends PresetData {

		public WideAlternatePreset() {

			rpmValues = "{\"matrix\":[[500,950,2000,3000,4000,5000,6000,7000]]}";

			mapValues = "{\"matrix\":[[10,35,60,85,110,140,170,200,235,275]]}";

			matrixValues = "{\"matrix\":[[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,6,6,6,5,3,1],[0,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2],[6,6,9,9,9,6,4,2]]}";

		}

	}

	public static void loadPreset(PresetData data, App app) {

		JSONParser parser = new JSONParser();
		try {
			JSONObject rpmObj = (JSONObject) parser.parse(data.rpmValues);
			JSONArray rpmArr = (JSONArray) rpmObj.get("matrix");
			// Only the first inner array is used, and an empty matrix leaves the RPM axis as it
			// was.
			if (rpmArr.size() > 0) {
				JSONArray rpmRow = (JSONArray) rpmArr.get(0);

				JSONObject rpmJ = new JSONObject();

				rpmJ.put("TYPE", "MAP");
				rpmJ.put("ROW", "RPM");
				rpmJ.put("Value", rpmRow);
				app.canvas
						.loadMapJson(rpmJ.toJSONString());

			}

			JSONObject mapObj = (JSONObject) parser.parse(data.mapValues);
			JSONArray mapArr = (JSONArray) mapObj.get("matrix");
			if (mapArr.size() > 0) {
				JSONArray mapRow = (JSONArray) mapArr.get(0);

				JSONObject mapJ = new JSONObject();

				mapJ.put("TYPE", "MAP");
				mapJ.put("ROW", "MAP");
				mapJ.put("Value", mapRow);
				app.canvas
						.loadMapJson(mapJ.toJSONString());

			}

			JSONObject mat = (JSONObject) parser.parse(data.matrixValues);
			JSONArray matArr = (JSONArray) mat.get("matrix");
			// Table row i goes out with ROW i, which loadMapJson writes to grid row i+1.
			for (int i = 0; i < matArr.size(); i++) {

				JSONArray row = (JSONArray) matArr.get(i);

				JSONObject mapJ = new JSONObject();

				mapJ.put("TYPE", "MAP");
				mapJ.put("ROW", String.valueOf(i));
				mapJ.put("Value", row);

				app.canvas
						.loadMapJson(mapJ.toJSONString());

			}
		} catch (ParseException e) {
			// A parse error skips the remaining parts, but the frames below are still sent from
			// whatever the grid holds.
			e.printStackTrace();
		}

		app.serial
				.sendFrame("M3M=" + app.canvas
						.mapJson());
		// Frames are built from the grid, not from the preset strings. Each sleep blocks the
		// calling thread for 200 ms, and an interrupt skips the frames not yet sent.
		try {
			Thread.sleep(200);
			app.serial
					.sendFrame("M3R=" + app.canvas
							.rpmJson());
			Thread.sleep(200);
			app.serial
					.sendFrame("M3A=" + app.canvas
							.matrixJson());
			Thread.sleep(200);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
