package com.jaldalin.gauge;

import java.util.ArrayList;

/**
 * Wraps the given integer list as a ValueMapper, and any index outside the list reads as 0 instead
 * of throwing.
 */
public final class IntListSeries implements ValueMapper {

	private final ArrayList<Integer> values;

	public IntListSeries(ArrayList<Integer> values) {
		this.values = values;
	}

	@Override
	public final int size() {
 		return values.size();
	}
	
	@Override
	public final int get(int index) {
		if(index < 0 )
			return 0;
				
		if (index >= values.size()) {
			return 0;
		}
		return values.get(index);
	}
	
}
