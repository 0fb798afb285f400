/*
 * Three build kinds, each pairing a number with a name string that getName returns.
 */
package net.daum.android.mail.legacy.model;

import java.io.Serializable;

public enum ApplicationType implements Serializable {

    PROD(1, "daummail"), 
    CBT(2, "daummail_dev"), 
    BETA(3, "daummail_beta");
    
    private int value;
    
    private String name;
    
    ApplicationType(int value, String name) {
        this.value = value;
        this.name = name;
    }
    
    private int getValue() {
        return value;
    }
    
    /**
     * An overload, not an override of Object.equals, that compares the numbers; a null argument
     * throws NullPointerException.
     */
    public boolean equals(ApplicationType type) {
        return type.getValue() == getValue();
    }

    public String getName() {
        return name;
    }
}
