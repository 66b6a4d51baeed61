/*
 * Mutable holder for two ints, both starting at 0 and changed only through the setters.
 */
package com.zenmerel.android.navicompass.data;

public final class IntPair {
    private int first;
    private int second;
    
    public int getFirst() {
        return first;
    }
    
    public int getSecond() {
        return second;
    }
    
    public void setFirst(int first) {
        this.first = first;
    }
    
    public void setSecond(int second) {
        this.second = second;
    }
}
