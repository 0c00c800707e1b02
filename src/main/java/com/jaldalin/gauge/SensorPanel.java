package com.jaldalin.gauge;

import com.jaldalin.Translations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Field initializers run before the constructor body, so the store has already filled
 * ChannelStore.channels when the loops below read it.
 */
public final class SensorPanel extends JPanel {

	// Default channels for loger & plot
	public ChannelStore store = new ChannelStore(); 
	
	JLayeredPane plotLayer;
	BarScalePanel grid;
	
	public SensorPanel(JButton btnView) {
		
		setLayout(new BorderLayout()); 	// Default layout alignment
		
		plotLayer = new JLayeredPane(); // JLayeredPane allows components to overlap
		plotLayer.setBorder(BorderFactory.createTitledBorder(Translations.translate("log.View")));
		// Because the layout is null, child components get their sizes only from the resize
		// listener.
		plotLayer.setLayout(null); // Manual layout
		
		grid = new BarScalePanel(); // Grid for line plot
		grid.setOpaque(false);
		
		//	Set Size for Plot & Channels
		plotLayer.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {

				int w = plotLayer.getWidth();
				int h = plotLayer.getHeight();
				
				grid.setBounds(0, 0, w, h); // Size of grid = w/h of parent

				for (int i = 0; i < ChannelStore.channels.size(); i++) {
					// Every plot view covers the whole layer, so all the lines overlap on one
					// grid.
					ChannelStore.channels.get(i).view.setBounds(0, 0, w, h);
				}
			}
		});

		// Default layout for JPanel right side with channels
		JPanel channelsPanel = new JPanel(new GridLayout(15, 0));
		channelsPanel.setPreferredSize(new Dimension(170, 100));

		plotLayer.add(grid, 0);
	
		channelsPanel.add(btnView);
		
		//	Plot views go on the layered pane, their controls on the side panel.
		for (int i = 0; i < ChannelStore.channels.size(); i++) {
			plotLayer.add(ChannelStore.channels.get(i).view);
			// Each channel's controls go into the side grid of 15 rows, which also holds btnView.
			channelsPanel.add(ChannelStore.channels.get(i).view.channelPanel);
		}
		// TPS is disabled by default
		SensorChannel channel = ChannelStore.findChannel("TPS");
		
		// TPS starts disabled: its line is hidden, its checkbox is unchecked and greyed, and its
		// value label is hidden.
		channel.view.setChannelEnabled(false);
		
		add(plotLayer, BorderLayout.CENTER); // Add Plot to CENTER of this panel
		add(channelsPanel, BorderLayout.EAST); 	 // Add Checkbox's channels to EAST of this panel
	}	
}
