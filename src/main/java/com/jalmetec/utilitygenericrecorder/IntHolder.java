/*
 * Holds one mutable int in a public field, starting at zero.
 */
package com.jalmetec.utilitygenericrecorder;

public class IntHolder {
    public int value = 0;

    public IntHolder(){
        value = 0;
    }
}
