/*
 * Wraps an int as a Number that returns the same value from every numeric conversion. It also
 * carries a separate integer tag that only setTag and getTag read or write.
 */
package com.jaldalin;

public final class CounterNumber extends Number
{
    private int value;
    private int tag = 0;
    
    public CounterNumber(int value)
    {
        super();
        this.value = value;
    }

    @Override
    public final double doubleValue() { return (double)this.value; }

    @Override
    public final float floatValue() { return (float)this.value; }

    @Override
    public final int intValue() { return this.value; }

    @Override
    public final long longValue() { return (long)this.value; }
    
    /**
     * toString prints the magnitude only, so -5 prints as 5 while intValue still returns -5.
     */
    @Override
    public final String toString() { return this.value < 0 ? Integer.toString(Math.abs(this.value)) : Integer.toString(this.value); }
    
    public final void setTag(int tag) { this.tag = tag; }
    
    public final int getTag() { return this.tag; }
}
