/*
 * Loads the account presets bundled as a raw JSON resource and looks one up by domain. all parses
 * the whole list on every call with a Gson that routes the type field through
 * AccountPresetTypeDeserializer, which turns its integer into an AccountPresetType. domain streams
 * that list through RxJava and blocks for the first preset accepted by a TokenSubscriber built
 * from the domain. equals and hashCode cover the same nine fields, so two presets parsed from
 * identical JSON compare equal.
 */
package net.daum.android.mail.command.cinnamon.model;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.NoSuchElementException;

import net.daum.android.mail.R;

import com.google.gson.annotations.SerializedName;

/**
 * 사전설정된 아이디-도메인 매칭 결과 담는 모델
 */
public class AccountPreset implements Serializable {

    /**
     * 아이디, 이메일 입력 타입 구분하기 위한 상수
     */
    public enum AccountPresetType {
        @SerializedName("0")ID(0),
        @SerializedName("1")EMAIL(1),
        @SerializedName("2")ID_OR_EMAIL(2);
        
        private int value;
        AccountPresetType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Scans the constants in order; any key other than 0, 1 or 2 returns null rather than
         * throwing, so setType(int) can leave the type null.
         */
        public static AccountPresetType fromValue(final int key) {
            for(AccountPresetType item : AccountPresetType.values()) {
                if (item.getValue() == key) {
                    return item;
                }
            }
            return null;
        }
    }
    public static class AccountPresetTypeDeserializer implements JsonDeserializer<AccountPresetType> {
        @Override
        public AccountPresetType deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext) {
            for(AccountPresetType item : AccountPresetType.values()) {
                if(item.getValue() == paramJsonElement.getAsInt()) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 475169281729931640L;

    /**
     * 매칭 id
     */
    private String id;

    /**
     * 매칭 이름
     */
    private String name;

    /**
     * 아이디 제공자 도메인 제공하는 힌트 텍스트
     */
    private String hint;

    /**
     * 매칭 도메인
     */
    private String domain;

    /**
     * 매칭 color
     */
    private String color;

    /**
     * configuration 가져올 url
     */
    @SerializedName("configUrl")
    private String configurationUrl;

    /**
     * 보안 관련 URL
     */
    private String securityUrl;
    
    /**
     * 매칭된 AccountPreset의 설정을 이용해야 하는지의 여부.
     */
    private boolean useProvider;
    
    /**
     * 아이디, 이메일, 아이디 또는 이메일을 입력하게 할것인가에 대한 구별 값.
     */
    @SerializedName("type")
    private AccountPresetType type;

    /**
     * Reparses the resource on every call and blocks the calling thread; blockingFirst throws
     * NoSuchElementException when no preset passes the filter, so an unknown domain surfaces as an
     * exception, not as null.
     */
    public static AccountPreset domain(Context context, String domain) {
    	return io.reactivex.Observable.fromIterable(AccountPreset.all(context)).filter(new TokenSubscriber(domain)::test).blockingFirst();
    }    

    public static List<AccountPreset> all(Context context) {
    	// A fresh stream is opened on every call and closed through the reader in the finally
    	// block, also when parsing throws.
    	InputStream is = context.getResources().openRawResource(R.raw.account_preset);

    	com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
    	// Added before builder.create() creates the parser, so the type field goes through
    	// AccountPresetTypeDeserializer.
    	builder.registerTypeAdapter(AccountPresetType.class, new AccountPresetTypeDeserializer());

    	InputStreamReader reader = new InputStreamReader(is);
    	try {
    		// The TypeToken carries List<AccountPreset>, so Gson builds AccountPreset objects
    		// instead of maps; the raw List cast only hides that type from the compiler. With no
    		// no-argument constructor, Gson creates instances without running the constructor, so
    		// fields absent from the JSON stay null or false, not true and empty string.
    		return (List) builder.create().fromJson(reader, com.google.gson.reflect.TypeToken.get(new com.google.gson.reflect.TypeToken<List<AccountPreset>>(){}.getType()));
    	} finally {
    		try {
    			reader.close();
    		} catch (IOException e) {
    			// nothing more to do here
    		}
    	}
    }
    
    /**
     * Exact, case-sensitive comparison: "Example.com" does not match "example.com". domain must be
     * non-null; a preset whose domain is null simply fails to match.
     */
    public static boolean matchesDomain(String domain, AccountPreset item) {
		return AccountPreset.isSameDomain(domain, item);
    }

	private static boolean isSameDomain(String domain, AccountPreset item) {
		return domain.equals(item.domain);
	}
    
    public void setType(AccountPresetType type) {
        this.type = type;
    }

    public void setType(int type) {
        this.type = AccountPresetType.fromValue(type);
    }

    /**
     * useProvider starts true and configurationUrl empty, while hint and securityUrl stay null.
     * Because equals treats "" and null as different, a preset built here never equals a parsed
     * one that lacks configUrl.
     */
    public AccountPreset(String id, String name, String domain, String color, AccountPresetType type) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.color = color;
        this.type = type;
        this.useProvider = true;
        this.configurationUrl = "";
    }

	@Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AccountPreset))
            return false;

        AccountPreset that = (AccountPreset) o;

        if (this.isUseProvider() != that.isUseProvider())
            return false;
        if (this.getId() != null ? !this.getId().equals(that.getId()) : that.getId() != null)
            return false;
        if (this.getName() != null ? !this.getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (this.getHint() != null ? !this.getHint().equals(that.getHint()) : that.getHint() != null)
            return false;
        if (this.getDomain() != null ? !this.getDomain().equals(that.getDomain()) : that.getDomain() != null)
            return false;
        if (this.getColor() != null ? !this.getColor().equals(that.getColor()) : that.getColor() != null)
            return false;
        if (this.getConfigurationUrl() != null ? !this.getConfigurationUrl().equals(that.getConfigurationUrl()) : that.getConfigurationUrl() != null)
            return false;
        if (this.getSecurityUrl() != null ? !this.getSecurityUrl().equals(that.getSecurityUrl()) : that.getSecurityUrl() != null)
            return false;
        return this.getType() == that.getType();
    }

    public String getColor() {
        return color;
    }

    public String getConfigurationUrl() {
        return configurationUrl;
    }

    public String getDomain() {
        return domain;
    }

    public String getHint() {
        return hint;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSecurityUrl() {
        return securityUrl;
    }

    public AccountPresetType getType() {
        return type;
    }

	@Override
    public int hashCode() {
        int result = this.getId() != null ? this.getId().hashCode() : 0;
        result = 31 * result + (this.getName() != null ? this.getName().hashCode() : 0);
        result = 31 * result + (this.getHint() != null ? this.getHint().hashCode() : 0);
        result = 31 * result + (this.getDomain() != null ? this.getDomain().hashCode() : 0);
        result = 31 * result + (this.getColor() != null ? this.getColor().hashCode() : 0);
        result = 31 * result + (this.getConfigurationUrl() != null ? this.getConfigurationUrl().hashCode() : 0);
        result = 31 * result + (this.getSecurityUrl() != null ? this.getSecurityUrl().hashCode() : 0);
        result = 31 * result + (this.getType() != null ? this.getType().hashCode() : 0);
        result = 31 * result + (this.isUseProvider() ? 1 : 0);
        return result;
    }

    public boolean isUseProvider() {
        return useProvider;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setConfigurationUrl(String configurationUrl) {
        this.configurationUrl = configurationUrl;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUseProvider(boolean useProvider) {
        this.useProvider = useProvider;
    }

}
