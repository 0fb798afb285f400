/*
 * Holds one account preset that Gson reads from JSON. Fields map to JSON keys of the same name,
 * except type, which comes from "type", and configurationUrl, which comes from "configUrl". The
 * type can arrive as the strings "0", "1" or "2" through the enum's @SerializedName values. It can
 * also arrive as a number through AccountPresetTypeDeserializer when that is registered. Code can
 * set the type from an int or from the enum with the two setType overloads.
 */
package net.daum.android.solmail.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AccountPreset implements Serializable {
    private static final long serialVersionUID = 475169281729931640L;

    private String id;
    private String name;
    private String hint;

    private String domain;
    
    @SerializedName("type")
    private AccountPresetType type;

    /**
     * Defaults to true. Because a no-argument constructor exists, Gson runs it, so a JSON object
     * without useProvider keeps true.
     */
    private boolean useProvider = true;
    
    private String color;
    
    @SerializedName("configUrl")
    private String configurationUrl;
    
    public enum AccountPresetType {
        @SerializedName("0")ID(0), 
        @SerializedName("1")EMAIL(1), 
        @SerializedName("2")BOTH(2);
        
        private int value;
        AccountPresetType(int value) { this.value = value; }
        
        public final int getValue() {
            return value;
        }
        
        /**
         * Linear search over the constants. An unknown value such as 5 returns null, and
         * setType(int) then stores null.
         */
        public static AccountPresetType fromValue(int value) {
            for (AccountPresetType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            
            return null;
        }
    }

    public static class AccountPresetTypeDeserializer implements JsonDeserializer<AccountPresetType> {
        @Override
        public AccountPresetType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            AccountPresetType[] types = AccountPresetType.values();
            for(AccountPresetType atype : types){
                if(atype.getValue() == (json.getAsInt())){
                    return atype;
                }
            }
            return null;
        }
    }

    public AccountPreset() {
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the hint
     */
    public String getHint() {
        return hint;
    }

    /**
     * @param hint the hint to set
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the type
     */
    public AccountPresetType getType() {
        return type;
    }

    /**
     * @param value the type value to set
     */
    public void setType(int value) {
        this.type = AccountPresetType.fromValue(value);
    }

    /**
     * @param value the type to set
     */
    public void setType(AccountPresetType value) {
        this.type = value;
    }


    /**
     * @return the useProvider
     */
    public boolean isUseProvider() {
        return useProvider;
    }

    /**
     * @param useProvider the useProvider to set
     */
    public void setUseProvider(boolean useProvider) {
        this.useProvider = useProvider;
    }
    
    public String getColor() {
        return color;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    public void setConfigurationUrl(String configurationUrl) {
        this.configurationUrl = configurationUrl;
    }
    
    public String getConfigurationUrl() {
        return configurationUrl;
    }
}
