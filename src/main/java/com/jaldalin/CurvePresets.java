package com.jaldalin;

/**
 * Pre-defined response curve presets.
 * Can be applied to M2R, M2L, and M2T channels.
 */
public final class CurvePresets
{
    /** Represents a full set of curves in a preset. */
    public static class PresetData
    {
        String m2rCurve; // M2R curve string
        String m2lCurve; // M2L curve string
        String m2tCurve; // M2T curve string
    }

    /** Default preset */
    public static final class DefaultPreset extends PresetData
    {
        public DefaultPreset()
        {
            super();

            // Each curve is a list of "x:y" pairs in protocol units. loadCurve reads it and it is
            // sent unchanged.
            m2rCurve = "0:0,995:0,1000:600,4013:600,8000:0";
            m2lCurve = "0:0,41:0,55:100,400:100";
            m2tCurve = "0:0,10:0,13:100,100:100";
        }
    }

    /** Preset with a higher M2R plateau. */
    public static final class RisePreset extends PresetData
    {
        public RisePreset()
        {
            super();

            m2rCurve = "0:0,995:0,1006:1203,4000:1200,8000:0";
            m2lCurve = "0:0,41:0,55:100,400:100";
            m2tCurve = "0:0,10:0,13:100,100:100";
        }
    }


    /**
     * Applies a preset to the curve panels and sends it to the vario.
     * 
     * @param preset preset to apply
     * @param app reference to the open app window
     */
    public static void applyPreset(PresetData preset, App app)
    {
        // --- Set m2r
        app.mainPanel.fuelMapPanel.rpmSeries.loadCurve(preset.m2rCurve);
        // --- Set m2l
        app.mainPanel.fuelMapPanel.loadSeries.loadCurve(preset.m2lCurve);
        // --- Set m2t
        app.mainPanel.fuelMapPanel.tpsSeries.loadCurve(preset.m2tCurve);

        // Panels are loaded before sending, so after an interrupt they show the preset even though
        // the remaining commands were skipped. The sleeps block the calling thread for about 600
        // ms in total.
        try
        {
            // --- Send m2r
            app.serial.sendFrame("M2R=[" + preset.m2rCurve + "]");
            Thread.sleep(200); // Pause between commands
            // --- Send m2t
            app.serial.sendFrame("M2T=[" + preset.m2tCurve + "]");
            Thread.sleep(200); 
            // --- Send m2l
            app.serial.sendFrame("M2L=[" + preset.m2lCurve + "]");
            Thread.sleep(200);

        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

    }
}
