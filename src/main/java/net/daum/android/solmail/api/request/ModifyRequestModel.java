/*
 * Accumulates label changes and mail ids for a modify request as JSON-array text, with one
 * StringBuilder per parameter name. Each static factory picks add or remove for a single flag,
 * maps the flag to label names and appends every mail id; getFieldMap then closes one array and
 * returns its text. For example spamParamFactory(true, {"a","b"}) yields addLabelIds ["SPAM"] and
 * mailIds ["a","b"], while removeLabelIds is never created and returns null.
 */
package net.daum.android.solmail.api.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.StarType;

public class ModifyRequestModel {
	public static final String FIELD_MAIL_IDS = "mailIds";
	public static final String FIELD_ADD_ACTION = "addLabelIds";
	public static final String FIELD_REMOVE_ACTION = "removeLabelIds";
	public static final int FLAG_UNSEEN = 0x1;
	public static final int FLAG_STAR = 0x2;
	public static final int FLAG_SPAM = 0x4;
	
	HashMap<String, StringBuilder> paramValues = new HashMap<String, StringBuilder>();
	
	public void removeAction(int flag){
		for ( String labelId : labelsForMask(flag) ){
			appendValue(FIELD_REMOVE_ACTION, labelId);
		}
	}
	
	public void addAction(int flag){
		for ( String labelId : labelsForMask(flag) ){
			appendValue(FIELD_ADD_ACTION, labelId);
		}
	}
	
	public void addMailIds(String mailId){
		appendValue(FIELD_MAIL_IDS, mailId);
	}
	
	/**
	 * Checks the bits in a fixed order, so mask 0x3 gives UNREAD then STARRED; a mask with none of
	 * the three bits yields an empty list and a crash report, and the caller appends nothing.
	 */
	private static List<String> labelsForMask(int mask){
		List<String> labels = new ArrayList<String>();
		if( (mask&FLAG_UNSEEN) == FLAG_UNSEEN )
			labels.add("UNREAD");
		if( (mask&FLAG_STAR) == FLAG_STAR)
			labels.add("STARRED");
		if( (mask&FLAG_SPAM) == FLAG_SPAM)
			labels.add("SPAM");
		if(labels.size() == 0){
			LogUtils.makeCrashReport("mask:" + mask, new RuntimeException("ModifyActionFails"));
		}			
		return labels;
	}
	
	
	
	/**
	 * The first value for a field opens the array with '['; each value is quoted and followed by a
	 * comma, which getFieldMap later swaps for ']'.
	 */
	private void appendValue(String field, String labelId){
		StringBuilder sb;
		if(paramValues.containsKey(field)){
			sb = paramValues.get(field);
		}
		else {
			sb = new StringBuilder();
			paramValues.put(field,  sb);
			sb.append("[");
		}		
		sb.append("\""+labelId+"\"").append(",");
	}
	
	/**
	 * Must run once per field and only after its last value, because each call trims one character
	 * and appends ']'; e.g. ["a","b", becomes ["a","b"].
	 */
	public String getFieldMap(String paramName){
		if(paramValues.containsKey(paramName) ){
			StringBuilder sb = paramValues.get(paramName);
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]");
		}
		
		if(paramValues.containsKey(paramName) ){
			return paramValues.get(paramName).toString();
		}
		else {
			return null;
		}
	}
	
	public static ModifyRequestModel seenParamFactory(boolean seen, String[] mids)
	{
		
		ModifyRequestModel model = new ModifyRequestModel();
		if (seen)
		{
			model.removeAction(FLAG_UNSEEN);
		}
		else
		{
			model.addAction(FLAG_UNSEEN);
		}
		// mids must be non-null; an empty array leaves mailIds unset, so getFieldMap returns null
		// for it.
		for( String mId : mids ){
			model.addMailIds(mId);
		}
		return model;
	}

	public static ModifyRequestModel starParamFactory(String flagged, String[] mids)
	{
		ModifyRequestModel model = new ModifyRequestModel();
		if(StarType.OFF.equals(flagged))
		{
			model.removeAction(FLAG_STAR);
		}
		else
		{
			model.addAction(FLAG_STAR);
		}
		
		for( String mId : mids ){
			model.addMailIds(mId);
		}
		return model;
	}

	public static ModifyRequestModel spamParamFactory(boolean spam, String[] mids)
	{
		ModifyRequestModel model = new ModifyRequestModel();
		if (spam)
		{
			model.addAction(FLAG_SPAM);
		}
		else
		{
			model.removeAction(FLAG_SPAM);
		}
		for( String mId : mids ){
			model.addMailIds(mId);
		}
		return model;
	}
}
