/*
 * Static helpers that read values from JavaMail parts and MIME content-type strings, and turn
 * bounce status codes into fixed Korean text. The content-type helpers parse with ContentType and,
 * when parsing fails, return the input unchanged (or null for getParameter). getFileName and
 * getContentType build on those helpers. For bounces, isMultipartReport recognises a three-part
 * report, makeHeadersMapFromBody splits a report body into name/value pairs, and the two report
 * methods map the first x.y.z code in a value to messages. No state is kept between calls.
 */
package net.daum.mail.util;

import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.imap.IMAPNestedMessage;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import org.apache.commons.lang.StringUtils;

public class MimeUtils {

	/**
	 * Returns the text before the slash, e.g. "text" for "text/html; charset=UTF-8". On a
	 * ParseException the whole input comes back, so a caller can get a full content-type string
	 * instead of a primary type.
	 */
	public static String getPrimaryType(String contentType) {
		String primaryType = contentType;
		try {
			primaryType = new ContentType(contentType).getPrimaryType();
		} catch (ParseException e) {
		}
		return primaryType;
	}

	/**
	 * Drops the parameters, e.g. "text/plain; charset=UTF-8" gives "text/plain". An unparsable
	 * input is returned as it is.
	 */
	public static String getBaseType(String contentType) {
		String baseType = contentType;
		try {
			baseType = new ContentType(contentType).getBaseType();
		} catch (ParseException e) {
		}
		return baseType;
	}

	/**
	 * Gives "html" for "text/html; charset=UTF-8". An unparsable input is returned as it is.
	 */
	public static String getSubType(String contentType) {
		String subType = contentType;
		try {
			subType = new ContentType(contentType).getSubType();
			
		} catch (ParseException e) {
		}
		return subType;
	}

	/**
	 * Returns null both when the parameter is missing and when the string fails to parse, so the
	 * two cases can't be told apart. Any parameter name works despite the local's name, e.g.
	 * "name" in getFileName.
	 */
	public static String getParameter(String contentType, String parameterName) { 
		String charset = null; 
		try { 
			charset = new ContentType(contentType).getParameter(parameterName); 
		} catch (ParseException e) { 
		} 
		return charset; 
	} 

	/**
	 * Tries the sources in order: nested-message subject or the part's own filename, then the
	 * Content-Type "name" parameter, then the fixed "NONAME". Only a name actually found is
	 * decoded.
	 */
	public static String getFileName(Part part) throws MessagingException { 
		String attachName; 
		// A nested message with a subject is named after it, and the ".eml" suffix is added.
		if (part instanceof IMAPNestedMessage) {
			String subject = ((IMAPNestedMessage) part).getSubject();
			// A nested message without a subject gets null here, which sends it to the
			// Content-Type fallback below.
			attachName = subject != null ? subject + ".eml" : null; 
		} else { 
			attachName = part.getFileName(); 
		}
		if (StringUtils.isEmpty(attachName)) {
			attachName = getParameter(part.getContentType(), "name"); 
		}
		if (StringUtils.isEmpty(attachName)) { 
			attachName = "NONAME"; 
		} else { 
			try { 
				// Adjacent encoded words such as "=?UTF-8?B?AAA?==?UTF-8?B?BBB?=" are split into
				// "...?= =?..." so that decodeText sees two whitespace-separated words and decodes
				// both.
				attachName = MimeUtility.decodeText(StringUtils.replace(attachName, "?==?", "?= =?")); 
			} catch (UnsupportedEncodingException e) {
				// On an unknown charset the name found above is kept undecoded.
			} 
		} 
		return attachName; 
	} 

	/**
	 * Returns null for any part that is not an IMAPBodyPart, and an empty string for one without a
	 * Content-ID. Callers can therefore tell "not IMAP" apart from "no id".
	 */
	public static String getContentId(Part part) throws MessagingException { 
		if (part instanceof IMAPBodyPart) { 
			String contentId = ((IMAPBodyPart)part).getContentID();
			if (StringUtils.isNotEmpty(contentId)) {
				// The greedy group spans the first "<" to the last ">", so "<abc@host>" yields
				// "abc@host". A value without brackets is returned as read.
				Pattern pat = Pattern.compile("<(.*)>"); 
				Matcher matcher = pat.matcher(contentId); 
				if (matcher.find()) { 
					contentId = matcher.group(1); 
				}
			} else {
				contentId = "";
			}
			return contentId;
		} else { 
			return null; 
		} 
	} 

	public static String getSectionId(Part part) { 
		if (part instanceof IMAPBodyPart) { 
			// The served JavaMail keeps the section id in a private field without an accessor.
			try {
				java.lang.reflect.Field sectionId = IMAPBodyPart.class.getDeclaredField("sectionId");
				sectionId.setAccessible(true);
				// Returns null for non-IMAP parts and when the field can't be found or read.
				return (String) sectionId.get(part);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		} else { 
			return null; 
		} 
	} 

	public static boolean isMultipartReport(MimeMultipart mp) { 
		try { 
			// A report counts only when there are exactly three parts and the second (index 1) has
			// subtype delivery-status, e.g. multipart/report with text, message/delivery-status
			// and the returned message. Any exception while reading the parts yields false.
			if (mp.getCount() == 3 && StringUtils.equalsIgnoreCase("delivery-status", MimeUtils.getSubType(mp.getBodyPart(1).getContentType()))) { 
				return true; 
			} 
		} catch (Exception e) {
		} 
		return false; 
	} 

	public static Map<String,String> makeHeadersMapFromBody(String body) { 
		Map<String, String> headers = new HashMap<String, String>(); 
		// The name runs up to the first colon and the value is the rest of that line, with its
		// leading space kept. So "Status: 5.1.1" maps "Status" to " 5.1.1". Lines without a colon,
		// or with nothing after it, add no entry.
		Pattern pat = Pattern.compile("([^:\r\n]+):([^\r\n]+)"); 
		Matcher matcher = pat.matcher(body); 
		while (matcher.find()) { 
			// A repeated name keeps only its last value.
			headers.put(matcher.group(1), matcher.group(2)); 
		} 
		return headers; 
	} 

	public static String getMessageReportReason(String value) { 
		// reads the first status code of the form "x.y.z" from the value
		String reason = null;
		
		int statusClass = -1, subject = 0, detail = 0;
		
        // Only the first match is used, and each part is a single digit. statusClass starts at -1 so that a
        // value with no match returns null.
        Pattern pat = Pattern.compile("([0-9])\\.([0-9])\\.([0-9])"); 
        Matcher matcher = pat.matcher(value); 
        if (matcher.find()) { 
            statusClass = Integer.parseInt(matcher.group(1)); 
            subject = Integer.parseInt(matcher.group(2)); 
            detail = Integer.parseInt(matcher.group(3)); 
        }
        // Only class 5 (permanent failure) produces text, so "4.2.2" or a value with no code
        // returns null. Subjects 8 and 9 also fall through to null. Example: "5.2.2" takes subject
        // 2, detail 2.
        if (statusClass == 5) { 
        	if (subject == 0) {
        		reason = "받는 이의 메일주소가 존재하지 않거나 오랫동안 사용하지 않아서 휴면상태이거나 메일용량이 꽉 찼을 수 있습니다.";
        	} else if (subject == 1) {
	            if (detail == 1) { 
	                reason = "받는이의 메일주소가 존재하지 않거나 오랫동안 사용하지 않아서 휴면상태 입니다."; 
	            } else if (detail == 2) { 
	                reason = "받는이의 메일주소에 해당되는 메일서버가 존재하지 않습니다."; 
	            } else if (detail == 3) { 
	                reason = "받는이의 메일주소 형식이 문법에 맞지 않습니다."; 
	            } else { 
	                reason = "받는이의 메일주소에 문제가 있습니다."; 
	            } 
        	} else if (subject == 2) {
	            if (detail == 1) { 
	                reason = "받는이가 속한 메일서버를 잠시 점검중입니다."; 
	            } else if (detail == 2) { 
	                reason = "받는이의 편지함 용량이 꽉 찼습니다."; 
	            } else if (detail == 3) { 
	                reason = "발송하신 편지가 제한된 크기를 초과 하였습니다."; 
	            } else { 
	                reason = "받는 이의 편지함에 문제가 있습니다."; 
	            } 
        	} else if (subject == 3) {
	            if (detail == 2) { 
	                reason = "받는이가 속한 메일서버가 제대로 동작하지 않습니다."; 
	            } else if (detail == 4) { 
	                reason = "발송하신 편지의 크기가 너무커서 받는이가 속한 메일서버에서 수신을 거부하였습니다."; 
	            } else { 
	                reason = "받는이가 속한 메일서버가 제대로 동작하지 않습니다."; 
	            } 
        	} else if (subject == 4) { 
                reason = "네트워크 문제로 메일을 전송할 수 없습니다."; 
        	} else if (subject == 5) {
	            if (detail == 3) { 
	                reason = "받는이의 인원수가 제한을 초과하였습니다."; 
	            } else if (detail == 4) { 
	                reason = "받는이의 메일주소 형식이 문법에 맞지 않습니다."; 
	            } else { 
	                reason = "메일 전송 규약과 관련된 에러가 발생하였습니다."; 
	            } 
        	} else if (subject == 6) {
        		reason = "메일전송에 문제가 있습니다.";
        	} else if (subject == 7) {
	            if (detail == 1) { 
	                // Some results contain HTML tags such as <ol> and <li>, so the text holds
	                // markup rather than plain text.
	                reason = "아래의 세가지 경우 중 하나에 해당됩니다.<ol>"
	                		+ "<li>받는이가 회원님의 메일주소를 수신거부 하였습니다.</li>"
	                		+ "<li>받는이가 속한 메일서버가 회원님의 메일주소를 수신거부 하였습니다.</li>"
	                		+ "<li>받는이가 속한 메일서버가 Daum 메일에서 발송된 메일에 대해 수신거부 하였습니다.</li></ol>"; 
	            } else {
	                reason = "메일전송에 문제가 있습니다.";
	            }
        	}
        }
        return reason; 
	}

	/**
	 * Parses the code the same way as getMessageReportReason and follows the same class, subject
	 * and detail branches. It also returns null outside class 5 and for subjects 8 and 9.
	 */
	public static String getMessageReportHelpMessage(String value) {
		String helpMessage = null;
		
		int statusClass = -1, subject = 0, detail = 0;
		
        Pattern pat = Pattern.compile("([0-9])\\.([0-9])\\.([0-9])"); 
        Matcher matcher = pat.matcher(value); 
        if (matcher.find()) { 
            statusClass = Integer.parseInt(matcher.group(1)); 
            subject = Integer.parseInt(matcher.group(2)); 
            detail = Integer.parseInt(matcher.group(3)); 
        }
        if (statusClass == 5) { 
        	if (subject == 0) {
        		helpMessage = "- 받는 이의 메일주소가 존재하지 않는 경우: 정확한 메일주소를 다시 확인하세요.<br>"
        				+ "- 받는 이의 메일주소가 휴면상태인 경우: 받는 이가 오랫동안 해당 메일주소를 사용하지 않고 있습니다. 혹시 다른 메일주소를 사용하지는 않는지 확인해보세요.<br>"
        				+ "- 메일용량이 꽉 찬 경우: 받는 이가 자신의 편지함을 정리(휴지통비우기) 하셔야만 메일 전송이 가능합니다.";
        	} else if (subject == 1) {
	            if (detail == 1) { 
	                helpMessage = "받는이의 정확한 메일주소를 다시 한번 확인하셔서 발송해보세요."; 
	            } else if (detail == 2) { 
	                helpMessage = "받는이의 메일주소에서 도메인부분(@ 오른쪽 부분)이 맞는지 다시 한번 확인하셔서 발송해보세요."; 
	            } else if (detail == 3) { 
	                // The &lt; and &gt; entities show angle brackets around the sample address
	                // when the text is rendered as HTML.
	                helpMessage = "메일주소는 id@daum.net 또는 \"이름\" &lt;id@daum.net&gt; 과 같은 형식이어야 하며, Daum 주소록에 등록된 이름을 사용하실 때는 이름앞에 #을 붙여주셔야 합니다.(예: #주소록이름)<br>여러명에게 보낼때는 콤마(,)로 구분하셔야 합니다"; 
	            } else { 
	                helpMessage = "받는 이의 정확한 메일 주소를 다시 한번 확인하셔서 발송해보세요."; 
	            } 
        	} else if (subject == 2) {
	            if (detail == 1) { 
	                helpMessage = "잠시 후에 다시 발송하시기 바랍니다."; 
	            } else if (detail == 2) { 
	                helpMessage = "받는이에게 편지함정리(휴지통 비우기)를 요청하신 후 다시 발송해보세요."; 
	            } else if (detail == 3) { 
	                helpMessage = "편지의 크기를 줄이시거나 여러 통으로 나누어서 보내세요"; 
	            } else { 
	                helpMessage = "받는 이의 편지함 문제가 해결된 이후에 다시 발송하셔야 합니다."; 
	            } 
        	} else if (subject == 3) {
	            if (detail == 2) { 
	                helpMessage = "받는이에게 다른 메일주소가 있으면 그쪽으로 메일을 발송하세요. " + 
	                        "그렇지 않으면 받는이 쪽 메일서버 담당자(서비스 담당자)에게 문의하시기 바랍니다."; 
	            } else if (detail == 4) { 
	                helpMessage = "편지의 크기를 줄이시거나 여러 통으로 나누어서 보내세요. " + 
	                        "첨부파일이 있는 경우 파일을 여러개로 나누어서 보내세요."; 
	            } else { 
	                helpMessage = "받는이가 속한 메일서버 담당자(서비스 담당자)에게 문의하시기 바랍니다."; 
	            } 
        	} else if (subject == 4) { 
                helpMessage = "아래 부분을 복사하셔서 Daum 메일 고객센터에 문의메일을 보내주세요."; 
        	} else if (subject == 5) {
	            if (detail == 3) { 
	                helpMessage = "편지를 여러통으로 나누어서 발송하시기 바랍니다."; 
	            } else if (detail == 4) { 
	                helpMessage = "메일주소는 id@daum.net 또는 \"이름\" &lt;id@daum.net&gt; 과 같은 형식이어야 하며, Daum 주소록에 등록된 이름을 사용하실 때는 이름앞에 #을 붙여주셔야 합니다.(예: #주소록이름)<br>여러명에게 보낼때는 콤마(,)로 구분하셔야 합니다."; 
	            } else { 
	            	helpMessage = "아래 부분을 복사하셔서 Daum 메일 고객센터에 문의메일을 보내주세요."; 
	            } 
        	} else if (subject == 6) {
        		helpMessage = "아래 부분을 복사하셔서 Daum 메일 고객센터에 문의메일을 보내주세요. 저희가 확인해드리겠습니다.";
        	} else if (subject == 7) {
	            if (detail == 1) { 
	                // The three list items here match, in the same order, the three cases listed
	                // by getMessageReportReason for 5.7.1.
	                helpMessage = "<ol>"
	                		+ "<li>인 경우: 받는이에게 회원님의 메일주소를 수신거부 목록에서 지워줄 것을 요청하셔야 합니다.</li>"
	                		+ "<li>인 경우: 받는이가 속한 메일서버의 서비스담당자에게 회원님의 메일주소를 수신거부 목록에서 지워줄 것을 요청하셔야 합니다.</li>"
	                		+ "<li>인 경우: 아래 회색부분을 복사하셔서 고객센터에 문의메일을 보내주세요.</li></ol>"; 
	            } else {
	                helpMessage = "아래 부분을 복사하셔서 Daum 메일 고객센터에 문의메일을 보내주세요. 저희가 확인해드리겠습니다.";
	            }
        	}
        }
        return helpMessage; 
	}

	/**
	 * Returns null both when the header is absent and when it has no values. Any further values of
	 * a repeated header are ignored.
	 */
	public static String getFirstHeader(Part part, String key) throws MessagingException { 
		String value = null; 
		String[] values = part.getHeader(key); 
		if (values != null && values.length > 0) { 
			value = values[0]; 
		} 
		return value; 
	} 

	/**
	 * A nested message is always reported as message/rfc822 without reading its header. Other
	 * parts give their base type, or the raw header value if it fails to parse.
	 */
	public static String getContentType(Part part) throws MessagingException {
		if (part instanceof IMAPNestedMessage) {
			return "message/rfc822";
		} else {
			return MimeUtils.getBaseType(part.getContentType());
		}
	}
}
