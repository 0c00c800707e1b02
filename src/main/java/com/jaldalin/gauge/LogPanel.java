package com.jaldalin.gauge;

import com.jaldalin.LocaleManager;
import com.jaldalin.Translatable;
import com.jaldalin.Translations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lets the user open a colon-separated log file and browse it as overlaid line plots. Opening a
 * file loads its columns with CsvReader and matches each header to a ChannelCatalog entry. Each
 * known column becomes a GaugePanel stacked in a layered pane over a grid, with a CursorPanel on
 * top and the channel controls in a side panel. The scroll bar sets each plot's first visible
 * sample, and the resize listener keeps every layer the size of the pane, since the pane has no
 * layout manager.
 */
public final class LogPanel extends JPanel implements Translatable, ActionListener {
	JLayeredPane plotLayer;
	JScrollBar scrollBar;
	
	private CsvReader reader;
	
	private ChannelCatalog catalog;
	
	private JPanel plotPanel; // Panel for Plot Layer
	private JPanel channelsPanel;
	
	private JLabel fileLabel;  // Label File in logger
	
	private JButton openButton;
	
	BarScalePanel grid;
	ArrayList<GaugePanel> channelPanels;
	CursorPanel cursor; // Sample cursor
	
	private String fileName;
	
	public LogPanel() {		
		
		setLayout(new BorderLayout()); 	// Default layout alignment
		LocaleManager.register(this);
		
		scrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
		scrollBar.setMaximum(0);
		// Copies the scroll value into each plot's scrollIndex and repaints it, so all channels
		// show the same 100-sample window.
		scrollBar.addAdjustmentListener(new AdjustmentListener() { // horizontal scroll move
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				for (GaugePanel panel : channelPanels) {
					panel.scrollIndex = scrollBar.getValue();
					panel.repaint();
				}
			}
		});
		// The catalog is constructed before any load, so ChannelCatalog.findById has its table
		// when the headers are matched.
		catalog = new ChannelCatalog();
		
		plotLayer = new JLayeredPane(); // JLayeredPane allows components to overlap
		plotLayer.setBorder(BorderFactory.createTitledBorder(Translations.translate("log.View")));
		plotLayer.setLayout(null); // Manual layout
		
		grid = new BarScalePanel(); // Grid for line plot
		grid.setOpaque(false);
		
		cursor = new CursorPanel(scrollBar);
				
		plotLayer.add(grid, Integer.valueOf(0));
		
		// Each wheel notch moves the window by 10 samples, and setValue keeps the result within
		// the scroll bar's range.
		scrollBar.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int rotation = e.getWheelRotation(); // Wykrycie kierunku obrotu myszy
				
				int current = scrollBar.getValue();
				
				scrollBar.setValue(current + rotation * 10);
			}
		});
		
		//	Set Size
		plotLayer.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {

				// With a null layout the layers get no bounds of their own, so on every resize
				// each one is stretched to cover the whole pane.
				int w = plotLayer.getWidth();
				int h = plotLayer.getHeight();
				
				grid.setBounds(0, 0, w, h); // Size of grid = w/h of parent
				
				if(channelPanels !=null)
				for (GaugePanel panel : channelPanels) {		
					panel.setBounds(0, 0, w, h);
				}
				
				cursor.setBounds(0, 0, w, h);
			}
		});
		reader = new CsvReader();
		
		openButton = new JButton(Translations.translate("log.open"));
		openButton.addActionListener(this);
		fileLabel = new JLabel(Translations.translate("log.file"));
		fileLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		
		
		JPanel btnPanel = new JPanel();  // Panel for the Open button and file label
		btnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		btnPanel.add(openButton);
		btnPanel.add(fileLabel);

		plotPanel = new JPanel(new BorderLayout()); // Plot with the scroll bar below
		plotPanel.add(scrollBar, BorderLayout.PAGE_END);
		plotPanel.add(plotLayer, BorderLayout.CENTER);

		
		// Default layout for JPanel right side with checkboxes
				channelsPanel = new JPanel(new GridLayout(15, 0));
				channelsPanel.setPreferredSize(new Dimension(170, 100));
		
		add(btnPanel, BorderLayout.PAGE_START); // Add btnPanel at the top of this panel
		add(plotPanel, BorderLayout.CENTER);

	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		if (e.getSource() == openButton) {
			
			JFileChooser chooser = new JFileChooser(); 
			
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Loger (dtl)", "dtl", "dtl"); // Filter JFileChooser
			chooser.setFileFilter(filter);
			
			int returnVal = chooser.showOpenDialog(this);  // szukaj plik
			
			if (returnVal == JFileChooser.APPROVE_OPTION) { // wykryto wybrany plik
				String logFileName = chooser.getSelectedFile().getAbsolutePath();
				
				int layer = 1; // Next layer for plot views
				ArrayList<ArrayList<Integer>> csv;

				// A failed load returns null and leaves the current plots in place.
				if ((csv = reader.load(logFileName)) != null) {
					if (channelPanels != null) {
						for (GaugePanel panel : channelPanels) {
							plotLayer.remove(panel);
							channelsPanel.remove(panel.checkBox);
						}
						channelPanels.clear();
					}
					// Each new GaugePanel adds itself to SampleDispatcher, so the old plots'
					// listeners are dropped before the new plots are built.
					SampleDispatcher.clearListeners();
					
					// removeAll also takes out the grid and the cursor, so the grid is added back
					// at layer 0 below.
					plotLayer.removeAll();
					channelsPanel.removeAll();
					
					add(channelsPanel, BorderLayout.EAST);
					
					plotLayer.add(grid, Integer.valueOf(0));
					channelPanels = new ArrayList<GaugePanel>();
					
					for (int i = 0; i < csv.size(); i++) {
	
						ArrayList<Integer> csvChannel = csv.get(i);
						String key = reader.headers[i];
						ChannelCatalog.ChannelInfo info = catalog.findById(key);
						
						// Columns whose header has no catalog entry are skipped, so layer numbers
						// count only the known channels.
						if (info != null) {
										
							GaugePanel panel = new GaugePanel(new IntListSeries(csvChannel), info);
							panel.setBounds(0, 0, plotLayer.getWidth(), plotLayer.getHeight());
							channelPanels.add(panel);
							// Higher layer numbers paint on top, so the plots stack in column
							// order above the grid.
							plotLayer.add(panel, Integer.valueOf(layer++));
							
							channelsPanel.add(panel.channelPanel, BorderLayout.WEST);
							
							System.out.println("Dodaje: " + key);
						} else {
							System.out.println("Pomijam: " + key);
						}
					}
					// The cursor takes the next free layer, above every plot, so it receives the
					// mouse presses.
					plotLayer.add(cursor, Integer.valueOf(layer));
					
					// Sets the scroll range so the window can reach the last sample: 350 samples
					// give a maximum of 250, and 100 or fewer give 0.
					if (csv.get(0).size() > 100) {
						scrollBar.setMaximum(csv.get(0).size() - 100);
					} else {
						scrollBar.setMaximum(0);
					}
				}
				this.revalidate();
				this.repaint();
				
				fileName = chooser.getSelectedFile().getName();
				fileLabel.setText(Translations.translate("log.file") + ((fileName != null) ? fileName : " "));
				
			}
		}
	}

	@Override
	public final void retranslate() {
		// Rebuilds the label from the translated prefix plus the loaded file name, or a single
		// space before any file has been opened.
		fileLabel.setText(Translations.translate("log.file") + ((fileName != null) ? fileName : " "));
		openButton.setText(Translations.translate("log.open"));
		
	}
}
