/*
 * Helpers that pull names, types and identifiers out of JavaMail parts, used while reading
 * received messages. Content-Type strings are parsed with ContentType; if parsing fails, the
 * primary-, base- and sub-type getters return their input unchanged and getParameter returns null.
 * getFileName works through a chain of fallbacks (nested-message subject, declared file name, the
 * "name" parameter, then "NONAME"). In the last case it appends an extension from the static
 * extensionByMimeType table. That table is filled once by the static initializer when the class
 * loads, so it is complete before any method reads it. The other methods inspect one part or
 * multipart, or join header values, and keep no state between calls.
 */
package net.daum.android.solmail.util;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.imap.IMAPNestedMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import org.apache.commons.lang.StringUtils;

/**
 * Only static methods and one static table. Nothing here holds per-message state, so calls from
 * different threads share only the read-mostly extension map.
 */
public class MimeUtils {

    /**
     * Returns the part of a Content-Type before the slash. For example, "text/html; charset=UTF-8"
     * gives "text". Input that ContentType cannot parse is returned as it was given, parameters
     * included.
     */
    public static String getPrimaryType(String contentType){
        try {
            ContentType type = new ContentType(contentType);
            // The parameter is reused as the result holder. Because of that, a ParseException
            // leaves the original string in it rather than null.
            contentType = type.getPrimaryType();
        } catch (ParseException e) {
        }
        // Callers cannot tell a parsed result from a failed parse. Comparisons against this value
        // should allow for the raw header text coming back.
        return contentType;
    }
    
    /**
     * Returns "primary/sub" without parameters. For example, "Application/PDF; name=a.pdf" gives
     * the type and subtype with their case as ContentType reports it. getFileName lowercases this
     * result itself before using it as a map key.
     */
    public static String getBaseType(String contentType){
        try {
            ContentType type = new ContentType(contentType);
            // On success the parameters are dropped. On a ParseException the whole unparsed string
            // is kept and returned instead.
            contentType = type.getBaseType();
        } catch (ParseException e) {
        }
        return contentType;
    }
    
    /**
     * Returns the part after the slash. For example, "message/delivery-status" gives
     * "delivery-status", which isMultipartReport compares case-insensitively. Unparseable input
     * comes back unchanged.
     */
    public static String getSubType(String contentType){
        try {
            ContentType type = new ContentType(contentType);
            contentType = type.getSubType();
        } catch (ParseException e) {
        }
        return contentType;
    }
    
    /**
     * Looks up one named parameter, such as "name" or "charset", in a Content-Type value. Unlike
     * the type getters, it returns null both when the header cannot be parsed and when the
     * parameter is absent.
     */
    public static String getParameter(String contentType, String name){
    	// Starting at null, not at the input, keeps raw header text from being returned as a
    	// parameter value on a parse failure.
    	String parameter = null;
        try {
            ContentType type = new ContentType(contentType);
            parameter = type.getParameter(name);
        } catch (ParseException e) {
        }
        // Null here is the normal "no such parameter" answer. getFileName treats it like an empty
        // name and moves on to the next fallback.
        return parameter;
    }

    /**
     * Resolves a display name for an attachment or nested message. The result is never empty. For
     * example, a part with no Content-Disposition filename but Content-Type "application/pdf;
     * name=report.pdf" yields "report.pdf". A part with neither, typed "application/pdf", yields
     * "NONAME.pdf". MessagingException from reading headers is passed to the caller.
     */
    public static String getFileName(Part part) throws MessagingException {
        String filename = null;

        // A forwarded message embedded as a part is named after its subject rather than after any
        // file name header. Concatenation with ".eml" makes this branch produce a string of at
        // least four characters, so such a part never reaches the NONAME fallback below.
        if (part instanceof IMAPNestedMessage) {
            IMAPNestedMessage message = (IMAPNestedMessage) part;
            filename = message.getSubject() + ".eml";
        } else {
            // Part.getFileName reads the disposition's filename. It can be null or empty for
            // inline parts and for senders that only set the Content-Type "name" parameter.
            filename = part.getFileName();
        }

        // Second source: the older Content-Type "name" parameter. getParameter returns null if the
        // header is unparseable or the parameter is missing, and the check that follows treats
        // that as empty.
        if ( StringUtils.isEmpty(filename) ) {
            filename = MimeUtils.getParameter(part.getContentType(), "name");
        }
        
        // StringUtils.isEmpty treats both null and "" as missing. Whitespace-only names are not
        // empty by this test and go on to decoding.
        if ( StringUtils.isEmpty(filename) ) {
            // The fixed placeholder is what the extension step below looks for. Changing this
            // literal means changing the equals check there as well.
            filename = "NONAME";
        } else {
            try {
                // Some senders write RFC 2047 encoded words back to back with no separator, for
                // example "=?UTF-8?B?AAA?==?UTF-8?B?BBB?=". Inserting a space at each "?==?" join
                // splits them into separate encoded words that decodeText recognises. The
                // whitespace between adjacent encoded words is dropped again when they are
                // decoded, so the decoded pieces join without a gap.
                String replaced = StringUtils.replace(filename, "?==?", "?= =?");
                // Decodes any encoded words into Unicode text. Plain ASCII names without encoded
                // words pass through unchanged.
                filename = MimeUtility.decodeText(replaced);
            } catch (UnsupportedEncodingException e) {
            	// An unsupported charset leaves the name undecoded. The name resolved above is
            	// kept as it is.
            }
        }

        // This step runs only when the name is exactly the placeholder. A real name without an
        // extension, such as "README", is left alone. A decoded name that happens to read "NONAME"
        // is treated the same as the fallback. The null check on the Content-Type guards the
        // getBaseType call that follows.
        if (filename != null && filename.equals("NONAME") && filename.lastIndexOf(".") == -1 && part.getContentType() != null) {
            // The lookup key is the Content-Type base type, without parameters, lowercased. For
            // example, "Application/PDF" becomes "application/pdf", which finds "pdf" and yields
            // "NONAME.pdf".
            String MIMEType = MimeUtils.getBaseType(part.getContentType()).toLowerCase();
            // containsKey followed by get is two lookups. Since nothing removes entries after
            // class loading, the second call finds what the first saw. A type with no entry, such
            // as application/octet-stream, leaves the name as plain "NONAME".
            if (extensionByMimeType.containsKey(MIMEType)) {
                // For example, "text/plain" finds "txt" and the name becomes "NONAME.txt". Only
                // the one extension is appended, with a single dot.
                filename += "." + extensionByMimeType.get(MIMEType);
            }

            // Logged on every placeholder case, whether or not an extension was found, so unnamed
            // parts show up in the log together with their type.
            LogUtils.w("MimeUtils", "MIMEType:" + MIMEType + " filename:" + filename);
        }

        // The result is the decoded name, or NONAME with or without an extension. No path
        // separators or other characters are stripped here.
        return filename;
    }
    
    /**
     * Returns a Content-ID with its angle brackets removed, so it can be compared with "cid:"
     * references in HTML bodies. There are three outcomes: the ID text for a MimeBodyPart that has
     * one, "" for a MimeBodyPart without one, and null for any other Part type.
     */
    public static String getContentId(Part part) throws MessagingException{
        // Content-ID is read through the MimeBodyPart API, so other Part implementations are not
        // examined at all and fall through to the null return.
        if (part instanceof MimeBodyPart) {
            MimeBodyPart bp = (MimeBodyPart) part;
            String contentId = bp.getContentID();
            // Both null and "" count as missing here and are normalised to "" below. Callers can
            // therefore tell "MIME part without an ID" ("") apart from "not a MIME part" (null).
            if(StringUtils.isNotEmpty(contentId)){
                // The group is greedy and takes everything between the first "<" and the last ">".
                // For example, "<img1@host>" gives "img1@host", and "<a><b>" gives "a><b". An ID
                // with no brackets does not match and is returned unchanged.
                Matcher m = Pattern.compile("<(.*)>").matcher(contentId);
                if(m.find()){
                    contentId = m.group(1);
                }
            } else {
                // An empty string rather than null, so callers may compare or concatenate the
                // result for any MimeBodyPart without a null check.
                contentId = "";
            }
            return contentId;
        }
        
        return null;
    }
    
    /**
     * Exposes the IMAP body section identifier that the IMAP provider assigns to each fetched body
     * part. It is available only for IMAPBodyPart instances. Parts built locally or from other
     * stores have none, and the method returns null for them.
     */
    public static String getSectionId(Part part){
        if(part instanceof IMAPBodyPart){
            IMAPBodyPart imapPart = (IMAPBodyPart) part;
            return imapPart.getSectionId();
        }
        
        // Null marks a part whose body cannot be fetched by section from the IMAP server.
        return null;
    }
    
    /**
     * Detects a delivery status report by its structure alone. The report must have exactly three
     * body parts, and the second one's subtype must be "delivery-status". For example, text/plain
     * + message/delivery-status + message/rfc822 returns true. A two-part report with the status
     * second returns false. The multipart's own subtype is not examined.
     */
    public static boolean isMultipartReport(MimeMultipart mp) {
        try {
            // The count of three is required exactly. Reports that omit the returned original
            // message, or add extra parts, are not recognised.
            if (mp.getCount() == 3) {
                // Index 1 is the second part, where the status report is expected to sit. The
                // first part is usually the human-readable explanation.
                Part report = mp.getBodyPart(1);
                String contentType = report.getContentType();
                // getSubType returns the raw string when it cannot parse it, so a malformed
                // Content-Type only matches if it is literally "delivery-status". The comparison
                // ignores case, so "DELIVERY-STATUS" also counts.
                if (StringUtils.equalsIgnoreCase("delivery-status", MimeUtils.getSubType(contentType))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached when the structure does not match, and also after any exception, including
        // MessagingException from reading the parts. A failure while inspecting the multipart is
        // therefore reported as "not a report".
        return false;
    }
    
    /**
     * 본문의 "이름:값" 형식 줄들을 헤더 맵으로 구성
     */
	public static Map<String, String> makeHeadersMapFromBody(String body) {
		// A HashMap gives no ordering, so the original order of the lines is lost. When a name
		// appears more than once, the later line overwrites the earlier one.
		Map<String, String> headerMap = new HashMap<String, String>();
		// The name is one or more characters up to the first colon on the line. The value is
		// everything after that colon up to the line break. For example, "Action: failed" gives
		// key "Action" and value " failed": the leading space is kept and not trimmed. "Date:
		// 10:20" splits at the first colon only, so the value is " 10:20".
		Pattern p = Pattern.compile("([^:\r\n]+):([^\r\n]+)");
		Matcher m = p.matcher(body);
		// Neither group can cross CR or LF, so each match stays within one line. A line with no
		// colon, or with nothing after its colon such as "X-Empty:", produces no entry. Leading
		// spaces before a name become part of the key.
		while (m.find()) {
			// Keys keep their case as written. Callers looking up a field must use the same
			// capitalisation that appears in the body.
			headerMap.put(m.group(1), m.group(2));
		}
		// An empty map results for a body with no matching lines. A null body fails inside
		// Pattern.matcher before this point.
		return headerMap;
	}

	/**
	 * Returns the first value of a possibly repeated header, or null when the header is absent.
	 * MessagingException from the underlying getHeader call is passed to the caller.
	 */
	public static String getFirstHeader(Part message, String headerName) throws MessagingException {
		String[] headers = message.getHeader(headerName);
		// Part.getHeader returns null when no such header exists. The length check also covers an
		// empty array, so both cases end in null.
		if (headers != null && headers.length > 0) {
			return headers[0];
		} else
			return null;
	}
	
	/**
	 * Gives the media type used for a part without parameters. An embedded IMAP message is always
	 * reported as "message/rfc822" regardless of its own headers. Other parts return their base
	 * type as parsed, or their raw header text if ContentType cannot parse it.
	 */
	public static String getContentType(Part part) throws MessagingException {
		if(part instanceof IMAPNestedMessage) {
			// An IMAPNestedMessage's own getContentType describes the inner message's body, for
			// example "multipart/mixed". This fixed value instead reports the part as an attached
			// message.
			return "message/rfc822";
		}
		
		// No lowercasing happens here. A caller that compares this against lowercase constants, as
		// getFileName does with its map, must lowercase the result itself.
		return MimeUtils.getBaseType(part.getContentType());
	}
	
	/**
	 * Builds a References header value by joining up to two existing values with one space,
	 * skipping nulls. For example, "<a@x>" and "<b@y>" give "<a@x> <b@y>". A null first argument
	 * with "<b@y>" gives "<b@y>". Two nulls give "".
	 */
	public static String makeReferences(String refer1, String refer2) {
		List<String> referList = new ArrayList<String>();

		// The first argument goes first so the joined header keeps its order: its ids come before
		// those of the second argument.
		if (refer1 != null) {
			referList.add(refer1);
		}
		if (refer2 != null) {
			referList.add(refer2);
		}
		// Only null values are skipped. An empty string is still joined, so "" and "<b@y>" produce
		// " <b@y>".
		return TextUtils.join(" ", referList);
	}
	
    /**
     * Maps a lowercase base MIME type to an extension without a leading dot. getFileName uses it
     * only for the NONAME fallback. The map is package-visible and mutable, so code in this
     * package can add entries at run time. ConcurrentHashMap keeps such writes visible to
     * concurrent readers, and it rejects null keys and values.
     */
    static ConcurrentHashMap<String,String> extensionByMimeType = new ConcurrentHashMap<String, String>();
    static {
        // These puts run in the static initializer, once, on first use of MimeUtils, before any
        // method can read the map. If a key were put twice, the later put would replace the
        // earlier value.
        extensionByMimeType.put("application/vnd.hzn-3d-crossword", "x3d");
        extensionByMimeType.put("video/3gpp", "3gp");
        extensionByMimeType.put("video/3gpp2", "3g2");
        extensionByMimeType.put("application/vnd.mseq", "mseq");
        extensionByMimeType.put("application/vnd.3m.post-it-notes", "pwn");
        extensionByMimeType.put("application/vnd.3gpp.pic-bw-large", "plb");
        extensionByMimeType.put("application/vnd.3gpp.pic-bw-small", "psb");
        extensionByMimeType.put("application/vnd.3gpp.pic-bw-var", "pvb");
        extensionByMimeType.put("application/vnd.3gpp2.tcap", "tcap");
        extensionByMimeType.put("application/x-7z-compressed", "7z");
        extensionByMimeType.put("application/x-abiword", "abw");
        extensionByMimeType.put("application/x-ace-compressed", "ace");
        extensionByMimeType.put("application/vnd.americandynamics.acc", "acc");
        extensionByMimeType.put("application/vnd.acucobol", "acu");
        extensionByMimeType.put("application/vnd.acucorp", "atc");
        extensionByMimeType.put("audio/adpcm", "adp");
        extensionByMimeType.put("application/x-authorware-bin", "aab");
        extensionByMimeType.put("application/x-authorware-map", "aam");
        extensionByMimeType.put("application/x-authorware-seg", "aas");
        extensionByMimeType.put("application/vnd.adobe.air-application-installer-package+zip", "air");
        extensionByMimeType.put("application/x-shockwave-flash", "swf");
        extensionByMimeType.put("application/vnd.adobe.fxp", "fxp");
        // The entry that the example in getFileName relies on. A part of this type with no name
        // becomes "NONAME.pdf".
        extensionByMimeType.put("application/pdf", "pdf");
        extensionByMimeType.put("application/vnd.cups-ppd", "ppd");
        extensionByMimeType.put("application/x-director", "dir");
        extensionByMimeType.put("application/vnd.adobe.xdp+xml", "xdp");
        extensionByMimeType.put("application/vnd.adobe.xfdf", "xfdf");
        extensionByMimeType.put("audio/x-aac", "aac");
        extensionByMimeType.put("application/vnd.ahead.space", "ahead");
        extensionByMimeType.put("application/vnd.airzip.filesecure.azf", "azf");
        extensionByMimeType.put("application/vnd.airzip.filesecure.azs", "azs");
        extensionByMimeType.put("application/vnd.amazon.ebook", "azw");
        extensionByMimeType.put("application/vnd.amiga.ami", "ami");
        extensionByMimeType.put("application/vnd.android.package-archive", "apk");
        extensionByMimeType.put("application/vnd.anser-web-certificate-issue-initiation", "cii");
        extensionByMimeType.put("application/vnd.anser-web-funds-transfer-initiation", "fti");
        extensionByMimeType.put("application/vnd.antix.game-component", "atx");
        extensionByMimeType.put("application/vnd.apple.installer+xml", "mpkg");
        extensionByMimeType.put("application/applixware", "aw");
        extensionByMimeType.put("application/vnd.hhe.lesson-player", "les");
        extensionByMimeType.put("application/vnd.aristanetworks.swi", "swi");
        extensionByMimeType.put("text/x-asm", "s");
        extensionByMimeType.put("application/atomcat+xml", "atomcat");
        extensionByMimeType.put("application/atomsvc+xml", "atomsvc");
        // Two keys may share one extension: this Atom type and plain application/xml below both
        // map to "xml". Lookups go only from type to extension, so such sharing is harmless.
        extensionByMimeType.put("application/atom+xml", "xml");
        extensionByMimeType.put("application/pkix-attr-cert", "ac");
        extensionByMimeType.put("video/x-msvideo", "avi");
        extensionByMimeType.put("application/vnd.audiograph", "aep");
        extensionByMimeType.put("image/vnd.dxf", "dxf");
        extensionByMimeType.put("model/vnd.dwf", "dwf");
        extensionByMimeType.put("text/plain-bas", "par");
        extensionByMimeType.put("application/x-bcpio", "bcpio");
        // Image types seen often in mail, such as this one, gif, jpeg and png, each have their own
        // entry. An inline image with no name still gets a usable extension.
        extensionByMimeType.put("image/bmp", "bmp");
        extensionByMimeType.put("application/x-bittorrent", "torrent");
        extensionByMimeType.put("application/vnd.rim.cod", "cod");
        extensionByMimeType.put("application/vnd.blueice.multipass", "mpm");
        extensionByMimeType.put("application/vnd.bmi", "bmi");
        extensionByMimeType.put("application/x-sh", "sh");
        extensionByMimeType.put("image/prs.btif", "btif");
        extensionByMimeType.put("application/vnd.businessobjects", "rep");
        extensionByMimeType.put("application/x-bzip", "bz");
        extensionByMimeType.put("application/x-bzip2", "bz2");
        extensionByMimeType.put("application/x-csh", "csh");
        extensionByMimeType.put("text/x-c", "c");
        extensionByMimeType.put("application/vnd.chemdraw+xml", "cdxml");
        extensionByMimeType.put("text/css", "css");
        extensionByMimeType.put("chemical/x-cdx", "cdx");
        extensionByMimeType.put("chemical/x-cml", "cml");
        extensionByMimeType.put("chemical/x-csml", "csml");
        extensionByMimeType.put("application/vnd.contact.cmsg", "cdbcmsg");
        extensionByMimeType.put("application/vnd.claymore", "cla");
        extensionByMimeType.put("application/vnd.clonk.c4group", "c4g");
        extensionByMimeType.put("image/vnd.dvb.subtitle", "sub");
        extensionByMimeType.put("application/cdmi-capability", "cdmia");
        extensionByMimeType.put("application/cdmi-container", "cdmic");
        extensionByMimeType.put("application/cdmi-domain", "cdmid");
        extensionByMimeType.put("application/cdmi-object", "cdmio");
        extensionByMimeType.put("application/cdmi-queue", "cdmiq");
        extensionByMimeType.put("application/vnd.cluetrust.cartomobile-config", "c11amc");
        extensionByMimeType.put("application/vnd.cluetrust.cartomobile-config-pkg", "c11amz");
        extensionByMimeType.put("image/x-cmu-raster", "ras");
        extensionByMimeType.put("model/vnd.collada+xml", "dae");
        extensionByMimeType.put("text/csv", "csv");
        extensionByMimeType.put("application/mac-compactpro", "cpt");
        extensionByMimeType.put("application/vnd.wap.wmlc", "wmlc");
        extensionByMimeType.put("image/cgm", "cgm");
        extensionByMimeType.put("x-conference/x-cooltalk", "ice");
        extensionByMimeType.put("image/x-cmx", "cmx");
        extensionByMimeType.put("application/vnd.xara", "xar");
        extensionByMimeType.put("application/vnd.cosmocaller", "cmc");
        extensionByMimeType.put("application/x-cpio", "cpio");
        extensionByMimeType.put("application/vnd.crick.clicker", "clkx");
        extensionByMimeType.put("application/vnd.crick.clicker.keyboard", "clkk");
        extensionByMimeType.put("application/vnd.crick.clicker.palette", "clkp");
        extensionByMimeType.put("application/vnd.crick.clicker.template", "clkt");
        extensionByMimeType.put("application/vnd.crick.clicker.wordbank", "clkw");
        extensionByMimeType.put("application/vnd.criticaltools.wbs+xml", "wbs");
        extensionByMimeType.put("application/vnd.rig.cryptonote", "cryptonote");
        extensionByMimeType.put("chemical/x-cif", "cif");
        extensionByMimeType.put("chemical/x-cmdf", "cmdf");
        extensionByMimeType.put("application/cu-seeme", "cu");
        extensionByMimeType.put("application/prs.cww", "cww");
        extensionByMimeType.put("text/vnd.curl", "curl");
        extensionByMimeType.put("text/vnd.curl.dcurl", "dcurl");
        extensionByMimeType.put("text/vnd.curl.mcurl", "mcurl");
        extensionByMimeType.put("text/vnd.curl.scurl", "scurl");
        extensionByMimeType.put("application/vnd.curl.car", "car");
        extensionByMimeType.put("application/vnd.curl.pcurl", "pcurl");
        extensionByMimeType.put("application/vnd.yellowriver-custom-menu", "cmp");
        extensionByMimeType.put("application/dssc+der", "dssc");
        extensionByMimeType.put("application/dssc+xml", "xdssc");
        extensionByMimeType.put("application/x-debian-package", "deb");
        extensionByMimeType.put("audio/vnd.dece.audio", "uva");
        extensionByMimeType.put("image/vnd.dece.graphic", "uvi");
        extensionByMimeType.put("video/vnd.dece.hd", "uvh");
        extensionByMimeType.put("video/vnd.dece.mobile", "uvm");
        extensionByMimeType.put("video/vnd.uvvu.mp4", "uvu");
        extensionByMimeType.put("video/vnd.dece.pd", "uvp");
        extensionByMimeType.put("video/vnd.dece.sd", "uvs");
        extensionByMimeType.put("video/vnd.dece.video", "uvv");
        extensionByMimeType.put("application/x-dvi", "dvi");
        extensionByMimeType.put("application/vnd.fdsn.seed", "seed");
        extensionByMimeType.put("application/x-dtbook+xml", "dtb");
        extensionByMimeType.put("application/x-dtbresource+xml", "res");
        extensionByMimeType.put("application/vnd.dvb.ait", "ait");
        extensionByMimeType.put("application/vnd.dvb.service", "svc");
        extensionByMimeType.put("audio/vnd.digital-winds", "eol");
        extensionByMimeType.put("image/vnd.djvu", "djvu");
        extensionByMimeType.put("application/xml-dtd", "dtd");
        extensionByMimeType.put("application/vnd.dolby.mlp", "mlp");
        extensionByMimeType.put("application/x-doom", "wad");
        extensionByMimeType.put("application/vnd.dpgraph", "dpg");
        extensionByMimeType.put("audio/vnd.dra", "dra");
        extensionByMimeType.put("application/vnd.dreamfactory", "dfac");
        extensionByMimeType.put("audio/vnd.dts", "dts");
        extensionByMimeType.put("audio/vnd.dts.hd", "dtshd");
        extensionByMimeType.put("image/vnd.dwg", "dwg");
        extensionByMimeType.put("application/vnd.dynageo", "geo");
        extensionByMimeType.put("application/ecmascript", "es");
        extensionByMimeType.put("application/vnd.ecowin.chart", "mag");
        extensionByMimeType.put("image/vnd.fujixerox.edmics-mmr", "mmr");
        extensionByMimeType.put("image/vnd.fujixerox.edmics-rlc", "rlc");
        extensionByMimeType.put("application/exi", "exi");
        extensionByMimeType.put("application/vnd.proteus.magazine", "mgz");
        extensionByMimeType.put("application/epub+zip", "epub");
        // This serves message/rfc822 parts that are not IMAPNestedMessage instances and carry no
        // name. Nested IMAP messages get their ".eml" name from the subject branch and never reach
        // the lookup.
        extensionByMimeType.put("message/rfc822", "eml");
        extensionByMimeType.put("application/vnd.enliven", "nml");
        extensionByMimeType.put("application/vnd.is-xpr", "xpr");
        extensionByMimeType.put("image/vnd.xiff", "xif");
        extensionByMimeType.put("application/vnd.xfdl", "xfdl");
        extensionByMimeType.put("application/emma+xml", "emma");
        extensionByMimeType.put("application/vnd.ezpix-album", "ez2");
        extensionByMimeType.put("application/vnd.ezpix-package", "ez3");
        extensionByMimeType.put("image/vnd.fst", "fst");
        extensionByMimeType.put("video/vnd.fvt", "fvt");
        extensionByMimeType.put("image/vnd.fastbidsheet", "fbs");
        extensionByMimeType.put("application/vnd.denovo.fcselayout-link", "fe_launch");
        extensionByMimeType.put("video/x-f4v", "f4v");
        extensionByMimeType.put("video/x-flv", "flv");
        extensionByMimeType.put("image/vnd.fpx", "fpx");
        extensionByMimeType.put("image/vnd.net-fpx", "npx");
        extensionByMimeType.put("text/vnd.fmi.flexstor", "flx");
        extensionByMimeType.put("video/x-fli", "fli");
        extensionByMimeType.put("application/vnd.fluxtime.clip", "ftc");
        extensionByMimeType.put("application/vnd.fdf", "fdf");
        extensionByMimeType.put("text/x-fortran", "f");
        extensionByMimeType.put("application/vnd.mif", "mif");
        extensionByMimeType.put("application/vnd.framemaker", "fm");
        extensionByMimeType.put("image/x-freehand", "fh");
        extensionByMimeType.put("application/vnd.fsc.weblaunch", "fsc");
        extensionByMimeType.put("application/vnd.frogans.fnc", "fnc");
        extensionByMimeType.put("application/vnd.frogans.ltf", "ltf");
        extensionByMimeType.put("application/vnd.fujixerox.ddd", "ddd");
        extensionByMimeType.put("application/vnd.fujixerox.docuworks", "xdw");
        extensionByMimeType.put("application/vnd.fujixerox.docuworks.binder", "xbd");
        extensionByMimeType.put("application/vnd.fujitsu.oasys", "oas");
        extensionByMimeType.put("application/vnd.fujitsu.oasys2", "oa2");
        extensionByMimeType.put("application/vnd.fujitsu.oasys3", "oa3");
        extensionByMimeType.put("application/vnd.fujitsu.oasysgp", "fg5");
        extensionByMimeType.put("application/vnd.fujitsu.oasysprs", "bh2");
        extensionByMimeType.put("application/x-futuresplash", "spl");
        extensionByMimeType.put("application/vnd.fuzzysheet", "fzs");
        extensionByMimeType.put("image/g3fax", "g3");
        extensionByMimeType.put("application/vnd.gmx", "gmx");
        extensionByMimeType.put("model/vnd.gtw", "gtw");
        extensionByMimeType.put("application/vnd.genomatix.tuxedo", "txd");
        extensionByMimeType.put("application/vnd.geogebra.file", "ggb");
        extensionByMimeType.put("application/vnd.geogebra.tool", "ggt");
        extensionByMimeType.put("model/vnd.gdl", "gdl");
        extensionByMimeType.put("application/vnd.geometry-explorer", "gex");
        extensionByMimeType.put("application/vnd.geonext", "gxt");
        extensionByMimeType.put("application/vnd.geoplan", "g2w");
        extensionByMimeType.put("application/vnd.geospace", "g3w");
        extensionByMimeType.put("application/x-font-ghostscript", "gsf");
        extensionByMimeType.put("application/x-font-bdf", "bdf");
        extensionByMimeType.put("application/x-gtar", "gtar");
        extensionByMimeType.put("application/x-texinfo", "texinfo");
        extensionByMimeType.put("application/x-gnumeric", "gnumeric");
        extensionByMimeType.put("application/vnd.google-earth.kml+xml", "kml");
        extensionByMimeType.put("application/vnd.google-earth.kmz", "kmz");
        extensionByMimeType.put("application/vnd.grafeq", "gqf");
        extensionByMimeType.put("image/gif", "gif");
        extensionByMimeType.put("text/vnd.graphviz", "gv");
        extensionByMimeType.put("application/vnd.groove-account", "gac");
        extensionByMimeType.put("application/vnd.groove-help", "ghf");
        extensionByMimeType.put("application/vnd.groove-identity-message", "gim");
        extensionByMimeType.put("application/vnd.groove-injector", "grv");
        extensionByMimeType.put("application/vnd.groove-tool-message", "gtm");
        extensionByMimeType.put("application/vnd.groove-tool-template", "tpl");
        extensionByMimeType.put("application/vnd.groove-vcard", "vcg");
        extensionByMimeType.put("video/h261", "h261");
        extensionByMimeType.put("video/h263", "h263");
        extensionByMimeType.put("video/h264", "h264");
        extensionByMimeType.put("application/vnd.hp-hpid", "hpid");
        extensionByMimeType.put("application/vnd.hp-hps", "hps");
        extensionByMimeType.put("application/x-hdf", "hdf");
        extensionByMimeType.put("audio/vnd.rip", "rip");
        extensionByMimeType.put("application/vnd.hbci", "hbci");
        extensionByMimeType.put("application/vnd.hp-jlyt", "jlt");
        extensionByMimeType.put("application/vnd.hp-pcl", "pcl");
        extensionByMimeType.put("application/vnd.hp-hpgl", "hpgl");
        extensionByMimeType.put("application/vnd.yamaha.hv-script", "hvs");
        extensionByMimeType.put("application/vnd.yamaha.hv-dic", "hvd");
        extensionByMimeType.put("application/vnd.yamaha.hv-voice", "hvp");
        extensionByMimeType.put("application/vnd.hydrostatix.sof-data", "sfd-hdstx");
        extensionByMimeType.put("application/hyperstudio", "stk");
        extensionByMimeType.put("application/vnd.hal+xml", "hal");
        // An HTML body part without a name falls back to "NONAME.html" if it is handled as an
        // attachment.
        extensionByMimeType.put("text/html", "html");
        extensionByMimeType.put("application/vnd.ibm.rights-management", "irm");
        extensionByMimeType.put("application/vnd.ibm.secure-container", "sc");
        extensionByMimeType.put("text/calendar", "ics");
        extensionByMimeType.put("application/vnd.iccprofile", "icc");
        extensionByMimeType.put("image/x-icon", "ico");
        extensionByMimeType.put("application/vnd.igloader", "igl");
        extensionByMimeType.put("image/ief", "ief");
        extensionByMimeType.put("application/vnd.immervision-ivp", "ivp");
        extensionByMimeType.put("application/vnd.immervision-ivu", "ivu");
        extensionByMimeType.put("application/reginfo+xml", "rif");
        extensionByMimeType.put("text/vnd.in3d.3dml", "3dml");
        extensionByMimeType.put("text/vnd.in3d.spot", "spot");
        extensionByMimeType.put("model/iges", "igs");
        extensionByMimeType.put("application/vnd.intergeo", "i2g");
        extensionByMimeType.put("application/vnd.cinderella", "cdy");
        extensionByMimeType.put("application/vnd.intercon.formnet", "xpw");
        extensionByMimeType.put("application/vnd.isac.fcs", "fcs");
        extensionByMimeType.put("application/ipfix", "ipfix");
        extensionByMimeType.put("application/pkix-cert", "cer");
        extensionByMimeType.put("application/pkixcmp", "pki");
        extensionByMimeType.put("application/pkix-crl", "crl");
        extensionByMimeType.put("application/pkix-pkipath", "pkipath");
        extensionByMimeType.put("application/vnd.insors.igm", "igm");
        extensionByMimeType.put("application/vnd.ipunplugged.rcprofile", "rcprofile");
        extensionByMimeType.put("application/vnd.irepository.package+xml", "irp");
        extensionByMimeType.put("text/vnd.sun.j2me.app-descriptor", "jad");
        extensionByMimeType.put("application/java-archive", "jar");
        extensionByMimeType.put("application/java-vm", "class");
        extensionByMimeType.put("application/x-java-jnlp-file", "jnlp");
        extensionByMimeType.put("application/java-serialized-object", "ser");
        extensionByMimeType.put("text/x-java-source", "java");
        extensionByMimeType.put("application/javascript", "js");
        extensionByMimeType.put("application/json", "json");
        extensionByMimeType.put("application/vnd.joost.joda-archive", "joda");
        extensionByMimeType.put("video/jpm", "jpm");
        // The key is the standard "image/jpeg". A nonstandard spelling in the header, such as an
        // image/jpg variant, has no entry, and the name stays "NONAME".
        extensionByMimeType.put("image/jpeg", "jpg");
        // The video variant of JPEG gets its own distinct extension, so the two jpeg keys do not
        // collide.
        extensionByMimeType.put("video/jpeg", "jpgv");
        extensionByMimeType.put("application/vnd.kahootz", "ktz");
        extensionByMimeType.put("application/vnd.chipnuts.karaoke-mmd", "mmd");
        extensionByMimeType.put("application/vnd.kde.karbon", "karbon");
        extensionByMimeType.put("application/vnd.kde.kchart", "chrt");
        extensionByMimeType.put("application/vnd.kde.kformula", "kfo");
        extensionByMimeType.put("application/vnd.kde.kivio", "flw");
        extensionByMimeType.put("application/vnd.kde.kontour", "kon");
        extensionByMimeType.put("application/vnd.kde.kpresenter", "kpr");
        extensionByMimeType.put("application/vnd.kde.kspread", "ksp");
        extensionByMimeType.put("application/vnd.kde.kword", "kwd");
        extensionByMimeType.put("application/vnd.kenameaapp", "htke");
        extensionByMimeType.put("application/vnd.kidspiration", "kia");
        extensionByMimeType.put("application/vnd.kinar", "kne");
        extensionByMimeType.put("application/vnd.kodak-descriptor", "sse");
        extensionByMimeType.put("application/vnd.las.las+xml", "lasxml");
        extensionByMimeType.put("application/x-latex", "latex");
        extensionByMimeType.put("application/vnd.llamagraphics.life-balance.desktop", "lbd");
        extensionByMimeType.put("application/vnd.llamagraphics.life-balance.exchange+xml", "lbe");
        extensionByMimeType.put("application/vnd.jam", "jam");
        extensionByMimeType.put("application/vnd.lotus-1-2-3", "123");
        extensionByMimeType.put("application/vnd.lotus-approach", "apr");
        extensionByMimeType.put("application/vnd.lotus-freelance", "pre");
        extensionByMimeType.put("application/vnd.lotus-notes", "nsf");
        extensionByMimeType.put("application/vnd.lotus-organizer", "org");
        extensionByMimeType.put("application/vnd.lotus-screencam", "scm");
        extensionByMimeType.put("application/vnd.lotus-wordpro", "lwp");
        extensionByMimeType.put("audio/vnd.lucent.voice", "lvp");
        extensionByMimeType.put("audio/x-mpegurl", "m3u");
        extensionByMimeType.put("video/x-m4v", "m4v");
        extensionByMimeType.put("application/mac-binhex40", "hqx");
        extensionByMimeType.put("application/vnd.macports.portpkg", "portpkg");
        extensionByMimeType.put("application/vnd.osgeo.mapguide.package", "mgp");
        extensionByMimeType.put("application/marc", "mrc");
        extensionByMimeType.put("application/marcxml+xml", "mrcx");
        extensionByMimeType.put("application/mxf", "mxf");
        extensionByMimeType.put("application/vnd.wolfram.player", "nbp");
        extensionByMimeType.put("application/mathematica", "ma");
        extensionByMimeType.put("application/mathml+xml", "mathml");
        extensionByMimeType.put("application/mbox", "mbox");
        extensionByMimeType.put("application/vnd.medcalcdata", "mc1");
        extensionByMimeType.put("application/mediaservercontrol+xml", "mscml");
        extensionByMimeType.put("application/vnd.mediastation.cdkey", "cdkey");
        extensionByMimeType.put("application/vnd.mfer", "mwf");
        extensionByMimeType.put("application/vnd.mfmp", "mfm");
        extensionByMimeType.put("model/mesh", "msh");
        extensionByMimeType.put("application/mads+xml", "mads");
        extensionByMimeType.put("application/mets+xml", "mets");
        extensionByMimeType.put("application/mods+xml", "mods");
        extensionByMimeType.put("application/metalink4+xml", "meta4");
        extensionByMimeType.put("application/vnd.ms-powerpoint.template.macroenabled.12", "potm");
        extensionByMimeType.put("application/vnd.ms-word.document.macroenabled.12", "docm");
        extensionByMimeType.put("application/vnd.ms-word.template.macroenabled.12", "dotm");
        extensionByMimeType.put("application/vnd.mcd", "mcd");
        extensionByMimeType.put("application/vnd.micrografx.flo", "flo");
        extensionByMimeType.put("application/vnd.micrografx.igx", "igx");
        extensionByMimeType.put("application/vnd.eszigno3+xml", "es3");
        extensionByMimeType.put("application/x-msaccess", "mdb");
        extensionByMimeType.put("video/x-ms-asf", "asf");
        extensionByMimeType.put("application/x-msdownload", "exe");
        extensionByMimeType.put("application/vnd.ms-artgalry", "cil");
        extensionByMimeType.put("application/vnd.ms-cab-compressed", "cab");
        extensionByMimeType.put("application/vnd.ms-ims", "ims");
        extensionByMimeType.put("application/x-ms-application", "application");
        extensionByMimeType.put("application/x-msclip", "clp");
        extensionByMimeType.put("image/vnd.ms-modi", "mdi");
        extensionByMimeType.put("application/vnd.ms-fontobject", "eot");
        extensionByMimeType.put("application/vnd.ms-excel", "xls");
        extensionByMimeType.put("application/vnd.ms-excel.addin.macroenabled.12", "xlam");
        extensionByMimeType.put("application/vnd.ms-excel.sheet.binary.macroenabled.12", "xlsb");
        extensionByMimeType.put("application/vnd.ms-excel.template.macroenabled.12", "xltm");
        extensionByMimeType.put("application/vnd.ms-excel.sheet.macroenabled.12", "xlsm");
        extensionByMimeType.put("application/vnd.ms-htmlhelp", "chm");
        extensionByMimeType.put("application/x-mscardfile", "crd");
        extensionByMimeType.put("application/vnd.ms-lrm", "lrm");
        extensionByMimeType.put("application/x-msmediaview", "mvb");
        extensionByMimeType.put("application/x-msmoney", "mny");
        // Office Open XML types are long literal keys. An exact, lowercased match of the whole
        // base type is needed, so a typo in a key silently disables that extension.
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.slide", "sldx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        extensionByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        extensionByMimeType.put("application/x-msbinder", "obd");
        extensionByMimeType.put("application/vnd.ms-officetheme", "thmx");
        extensionByMimeType.put("application/onenote", "onetoc");
        extensionByMimeType.put("audio/vnd.ms-playready.media.pya", "pya");
        extensionByMimeType.put("video/vnd.ms-playready.media.pyv", "pyv");
        extensionByMimeType.put("application/vnd.ms-powerpoint", "ppt");
        extensionByMimeType.put("application/vnd.ms-powerpoint.addin.macroenabled.12", "ppam");
        extensionByMimeType.put("application/vnd.ms-powerpoint.slide.macroenabled.12", "sldm");
        extensionByMimeType.put("application/vnd.ms-powerpoint.presentation.macroenabled.12", "pptm");
        extensionByMimeType.put("application/vnd.ms-powerpoint.slideshow.macroenabled.12", "ppsm");
        extensionByMimeType.put("application/vnd.ms-project", "mpp");
        extensionByMimeType.put("application/x-mspublisher", "pub");
        extensionByMimeType.put("application/x-msschedule", "scd");
        extensionByMimeType.put("application/x-silverlight-app", "xap");
        extensionByMimeType.put("application/vnd.ms-pki.stl", "stl");
        extensionByMimeType.put("application/vnd.ms-pki.seccat", "cat");
        extensionByMimeType.put("application/vnd.visio", "vsd");
        extensionByMimeType.put("video/x-ms-wm", "wm");
        extensionByMimeType.put("audio/x-ms-wma", "wma");
        extensionByMimeType.put("audio/x-ms-wax", "wax");
        extensionByMimeType.put("video/x-ms-wmx", "wmx");
        extensionByMimeType.put("application/x-ms-wmd", "wmd");
        extensionByMimeType.put("application/vnd.ms-wpl", "wpl");
        extensionByMimeType.put("application/x-ms-wmz", "wmz");
        extensionByMimeType.put("video/x-ms-wmv", "wmv");
        extensionByMimeType.put("video/x-ms-wvx", "wvx");
        extensionByMimeType.put("application/x-msmetafile", "wmf");
        extensionByMimeType.put("application/x-msterminal", "trm");
        extensionByMimeType.put("application/msword", "doc");
        extensionByMimeType.put("application/x-mswrite", "wri");
        extensionByMimeType.put("application/vnd.ms-works", "wps");
        extensionByMimeType.put("application/x-ms-xbap", "xbap");
        extensionByMimeType.put("application/vnd.ms-xpsdocument", "xps");
        extensionByMimeType.put("audio/midi", "mid");
        extensionByMimeType.put("application/vnd.ibm.minipay", "mpy");
        extensionByMimeType.put("application/vnd.ibm.modcap", "afp");
        extensionByMimeType.put("application/vnd.jcp.javame.midlet-rms", "rms");
        extensionByMimeType.put("application/vnd.tmobile-livetv", "tmo");
        extensionByMimeType.put("application/x-mobipocket-ebook", "prc");
        extensionByMimeType.put("application/vnd.mobius.mbk", "mbk");
        extensionByMimeType.put("application/vnd.mobius.dis", "dis");
        extensionByMimeType.put("application/vnd.mobius.plc", "plc");
        extensionByMimeType.put("application/vnd.mobius.mqy", "mqy");
        extensionByMimeType.put("application/vnd.mobius.msl", "msl");
        extensionByMimeType.put("application/vnd.mobius.txf", "txf");
        extensionByMimeType.put("application/vnd.mobius.daf", "daf");
        extensionByMimeType.put("text/vnd.fly", "fly");
        extensionByMimeType.put("application/vnd.mophun.certificate", "mpc");
        extensionByMimeType.put("application/vnd.mophun.application", "mpn");
        extensionByMimeType.put("video/mj2", "mj2");
        extensionByMimeType.put("audio/mpeg", "mpga");
        extensionByMimeType.put("video/vnd.mpegurl", "mxu");
        extensionByMimeType.put("video/mpeg", "mpeg");
        extensionByMimeType.put("application/mp21", "m21");
        extensionByMimeType.put("audio/mp4", "mp4a");
        // The video and application mp4 types both map to "mp4", while audio/mp4 above maps to a
        // different extension.
        extensionByMimeType.put("video/mp4", "mp4");
        extensionByMimeType.put("application/mp4", "mp4");
        extensionByMimeType.put("application/vnd.apple.mpegurl", "m3u8");
        extensionByMimeType.put("application/vnd.musician", "mus");
        extensionByMimeType.put("application/vnd.muvee.style", "msty");
        extensionByMimeType.put("application/xv+xml", "mxml");
        extensionByMimeType.put("application/vnd.nokia.n-gage.data", "ngdat");
        extensionByMimeType.put("application/vnd.nokia.n-gage.symbian.install", "n-gage");
        extensionByMimeType.put("application/x-dtbncx+xml", "ncx");
        extensionByMimeType.put("application/x-netcdf", "nc");
        extensionByMimeType.put("application/vnd.neurolanguage.nlu", "nlu");
        extensionByMimeType.put("application/vnd.dna", "dna");
        extensionByMimeType.put("application/vnd.noblenet-directory", "nnd");
        extensionByMimeType.put("application/vnd.noblenet-sealer", "nns");
        extensionByMimeType.put("application/vnd.noblenet-web", "nnw");
        extensionByMimeType.put("application/vnd.nokia.radio-preset", "rpst");
        extensionByMimeType.put("application/vnd.nokia.radio-presets", "rpss");
        extensionByMimeType.put("text/n3", "n3");
        extensionByMimeType.put("application/vnd.novadigm.edm", "edm");
        extensionByMimeType.put("application/vnd.novadigm.edx", "edx");
        extensionByMimeType.put("application/vnd.novadigm.ext", "ext");
        extensionByMimeType.put("application/vnd.flographit", "gph");
        extensionByMimeType.put("audio/vnd.nuera.ecelp4800", "ecelp4800");
        extensionByMimeType.put("audio/vnd.nuera.ecelp7470", "ecelp7470");
        extensionByMimeType.put("audio/vnd.nuera.ecelp9600", "ecelp9600");
        extensionByMimeType.put("application/oda", "oda");
        extensionByMimeType.put("application/ogg", "ogx");
        extensionByMimeType.put("audio/ogg", "oga");
        extensionByMimeType.put("video/ogg", "ogv");
        extensionByMimeType.put("application/vnd.oma.dd2+xml", "dd2");
        extensionByMimeType.put("application/vnd.oasis.opendocument.text-web", "oth");
        extensionByMimeType.put("application/oebps-package+xml", "opf");
        extensionByMimeType.put("application/vnd.intu.qbo", "qbo");
        extensionByMimeType.put("application/vnd.openofficeorg.extension", "oxt");
        extensionByMimeType.put("application/vnd.yamaha.openscoreformat", "osf");
        extensionByMimeType.put("audio/webm", "weba");
        extensionByMimeType.put("video/webm", "webm");
        extensionByMimeType.put("application/vnd.oasis.opendocument.chart", "odc");
        extensionByMimeType.put("application/vnd.oasis.opendocument.chart-template", "otc");
        extensionByMimeType.put("application/vnd.oasis.opendocument.database", "odb");
        extensionByMimeType.put("application/vnd.oasis.opendocument.formula", "odf");
        extensionByMimeType.put("application/vnd.oasis.opendocument.formula-template", "odft");
        extensionByMimeType.put("application/vnd.oasis.opendocument.graphics", "odg");
        extensionByMimeType.put("application/vnd.oasis.opendocument.graphics-template", "otg");
        extensionByMimeType.put("application/vnd.oasis.opendocument.image", "odi");
        extensionByMimeType.put("application/vnd.oasis.opendocument.image-template", "oti");
        extensionByMimeType.put("application/vnd.oasis.opendocument.presentation", "odp");
        extensionByMimeType.put("application/vnd.oasis.opendocument.presentation-template", "otp");
        extensionByMimeType.put("application/vnd.oasis.opendocument.spreadsheet", "ods");
        extensionByMimeType.put("application/vnd.oasis.opendocument.spreadsheet-template", "ots");
        extensionByMimeType.put("application/vnd.oasis.opendocument.text", "odt");
        extensionByMimeType.put("application/vnd.oasis.opendocument.text-master", "odm");
        extensionByMimeType.put("application/vnd.oasis.opendocument.text-template", "ott");
        extensionByMimeType.put("image/ktx", "ktx");
        extensionByMimeType.put("application/vnd.sun.xml.calc", "sxc");
        extensionByMimeType.put("application/vnd.sun.xml.calc.template", "stc");
        extensionByMimeType.put("application/vnd.sun.xml.draw", "sxd");
        extensionByMimeType.put("application/vnd.sun.xml.draw.template", "std");
        extensionByMimeType.put("application/vnd.sun.xml.impress", "sxi");
        extensionByMimeType.put("application/vnd.sun.xml.impress.template", "sti");
        extensionByMimeType.put("application/vnd.sun.xml.math", "sxm");
        extensionByMimeType.put("application/vnd.sun.xml.writer", "sxw");
        extensionByMimeType.put("application/vnd.sun.xml.writer.global", "sxg");
        extensionByMimeType.put("application/vnd.sun.xml.writer.template", "stw");
        extensionByMimeType.put("application/x-font-otf", "otf");
        extensionByMimeType.put("application/vnd.yamaha.openscoreformat.osfpvg+xml", "osfpvg");
        extensionByMimeType.put("application/vnd.osgi.dp", "dp");
        extensionByMimeType.put("application/vnd.palm", "pdb");
        extensionByMimeType.put("text/x-pascal", "p");
        extensionByMimeType.put("application/vnd.pawaafile", "paw");
        extensionByMimeType.put("application/vnd.hp-pclxl", "pclxl");
        extensionByMimeType.put("application/vnd.picsel", "efif");
        extensionByMimeType.put("image/x-pcx", "pcx");
        extensionByMimeType.put("image/vnd.adobe.photoshop", "psd");
        extensionByMimeType.put("application/pics-rules", "prf");
        extensionByMimeType.put("image/x-pict", "pic");
        extensionByMimeType.put("application/x-chat", "chat");
        extensionByMimeType.put("application/pkcs10", "p10");
        extensionByMimeType.put("application/x-pkcs12", "p12");
        extensionByMimeType.put("application/pkcs7-mime", "p7m");
        extensionByMimeType.put("application/pkcs7-signature", "p7s");
        extensionByMimeType.put("application/x-pkcs7-certreqresp", "p7r");
        extensionByMimeType.put("application/x-pkcs7-certificates", "p7b");
        extensionByMimeType.put("application/pkcs8", "p8");
        extensionByMimeType.put("application/vnd.pocketlearn", "plf");
        extensionByMimeType.put("image/x-portable-anymap", "pnm");
        extensionByMimeType.put("image/x-portable-bitmap", "pbm");
        extensionByMimeType.put("application/x-font-pcf", "pcf");
        extensionByMimeType.put("application/font-tdpfr", "pfr");
        extensionByMimeType.put("application/x-chess-pgn", "pgn");
        extensionByMimeType.put("image/x-portable-graymap", "pgm");
        extensionByMimeType.put("image/png", "png");
        extensionByMimeType.put("image/x-portable-pixmap", "ppm");
        extensionByMimeType.put("application/pskc+xml", "pskcxml");
        extensionByMimeType.put("application/vnd.ctc-posml", "pml");
        // A single extension is chosen per type even when a type has several common ones. Only
        // this value is ever appended.
        extensionByMimeType.put("application/postscript", "ai");
        extensionByMimeType.put("application/x-font-type1", "pfa");
        extensionByMimeType.put("application/vnd.powerbuilder6", "pbd");
        extensionByMimeType.put("application/pgp-signature", "pgp");
        extensionByMimeType.put("application/vnd.previewsystems.box", "box");
        extensionByMimeType.put("application/vnd.pvi.ptid1", "ptid");
        extensionByMimeType.put("application/pls+xml", "pls");
        extensionByMimeType.put("application/vnd.pg.format", "str");
        extensionByMimeType.put("application/vnd.pg.osasli", "ei6");
        extensionByMimeType.put("text/prs.lines.tag", "dsc");
        extensionByMimeType.put("application/x-font-linux-psf", "psf");
        extensionByMimeType.put("application/vnd.publishare-delta-tree", "qps");
        extensionByMimeType.put("application/vnd.pmi.widget", "wg");
        extensionByMimeType.put("application/vnd.quark.quarkxpress", "qxd");
        extensionByMimeType.put("application/vnd.epson.esf", "esf");
        extensionByMimeType.put("application/vnd.epson.msf", "msf");
        extensionByMimeType.put("application/vnd.epson.ssf", "ssf");
        extensionByMimeType.put("application/vnd.epson.quickanime", "qam");
        extensionByMimeType.put("application/vnd.intu.qfx", "qfx");
        extensionByMimeType.put("video/quicktime", "qt");
        extensionByMimeType.put("application/x-rar-compressed", "rar");
        extensionByMimeType.put("audio/x-pn-realaudio", "ram");
        extensionByMimeType.put("audio/x-pn-realaudio-plugin", "rmp");
        extensionByMimeType.put("application/rsd+xml", "rsd");
        extensionByMimeType.put("application/vnd.rn-realmedia", "rm");
        extensionByMimeType.put("application/vnd.realvnc.bed", "bed");
        extensionByMimeType.put("application/vnd.recordare.musicxml", "mxl");
        extensionByMimeType.put("application/vnd.recordare.musicxml+xml", "musicxml");
        extensionByMimeType.put("application/relax-ng-compact-syntax", "rnc");
        extensionByMimeType.put("application/vnd.data-vision.rdz", "rdz");
        extensionByMimeType.put("application/rdf+xml", "rdf");
        extensionByMimeType.put("application/vnd.cloanto.rp9", "rp9");
        extensionByMimeType.put("application/vnd.jisp", "jisp");
        extensionByMimeType.put("application/rtf", "rtf");
        extensionByMimeType.put("text/richtext", "rtx");
        extensionByMimeType.put("application/vnd.route66.link66+xml", "link66");
        extensionByMimeType.put("application/rss+xml", "rss");
        extensionByMimeType.put("application/shf+xml", "shf");
        extensionByMimeType.put("application/vnd.sailingtracker.track", "st");
        extensionByMimeType.put("image/svg+xml", "svg");
        extensionByMimeType.put("application/vnd.sus-calendar", "sus");
        extensionByMimeType.put("application/sru+xml", "sru");
        extensionByMimeType.put("application/set-payment-initiation", "setpay");
        extensionByMimeType.put("application/set-registration-initiation", "setreg");
        extensionByMimeType.put("application/vnd.sema", "sema");
        extensionByMimeType.put("application/vnd.semd", "semd");
        extensionByMimeType.put("application/vnd.semf", "semf");
        extensionByMimeType.put("application/vnd.seemail", "see");
        extensionByMimeType.put("application/x-font-snf", "snf");
        extensionByMimeType.put("application/scvp-vp-request", "spq");
        extensionByMimeType.put("application/scvp-vp-response", "spp");
        extensionByMimeType.put("application/scvp-cv-request", "scq");
        extensionByMimeType.put("application/scvp-cv-response", "scs");
        extensionByMimeType.put("application/sdp", "sdp");
        extensionByMimeType.put("text/x-setext", "etx");
        extensionByMimeType.put("video/x-sgi-movie", "movie");
        extensionByMimeType.put("application/vnd.shana.informed.formdata", "ifm");
        extensionByMimeType.put("application/vnd.shana.informed.formtemplate", "itp");
        extensionByMimeType.put("application/vnd.shana.informed.interchange", "iif");
        extensionByMimeType.put("application/vnd.shana.informed.package", "ipk");
        extensionByMimeType.put("application/thraud+xml", "tfi");
        extensionByMimeType.put("application/x-shar", "shar");
        extensionByMimeType.put("image/x-rgb", "rgb");
        extensionByMimeType.put("application/vnd.epson.salt", "slt");
        extensionByMimeType.put("application/vnd.accpac.simply.aso", "aso");
        extensionByMimeType.put("application/vnd.accpac.simply.imp", "imp");
        extensionByMimeType.put("application/vnd.simtech-mindmapper", "twd");
        extensionByMimeType.put("application/vnd.commonspace", "csp");
        extensionByMimeType.put("application/vnd.yamaha.smaf-audio", "saf");
        extensionByMimeType.put("application/vnd.smaf", "mmf");
        extensionByMimeType.put("application/vnd.yamaha.smaf-phrase", "spf");
        extensionByMimeType.put("application/vnd.smart.teacher", "teacher");
        extensionByMimeType.put("application/vnd.svd", "svd");
        extensionByMimeType.put("application/sparql-query", "rq");
        extensionByMimeType.put("application/sparql-results+xml", "srx");
        extensionByMimeType.put("application/srgs", "gram");
        extensionByMimeType.put("application/srgs+xml", "grxml");
        extensionByMimeType.put("application/ssml+xml", "ssml");
        extensionByMimeType.put("application/vnd.koan", "skp");
        extensionByMimeType.put("text/sgml", "sgml");
        extensionByMimeType.put("application/vnd.stardivision.calc", "sdc");
        extensionByMimeType.put("application/vnd.stardivision.draw", "sda");
        extensionByMimeType.put("application/vnd.stardivision.impress", "sdd");
        extensionByMimeType.put("application/vnd.stardivision.math", "smf");
        extensionByMimeType.put("application/vnd.stardivision.writer", "sdw");
        extensionByMimeType.put("application/vnd.stardivision.writer-global", "sgl");
        extensionByMimeType.put("application/vnd.stepmania.stepchart", "sm");
        extensionByMimeType.put("application/x-stuffit", "sit");
        extensionByMimeType.put("application/x-stuffitx", "sitx");
        extensionByMimeType.put("application/vnd.solent.sdkm+xml", "sdkm");
        extensionByMimeType.put("application/vnd.olpc-sugar", "xo");
        extensionByMimeType.put("audio/basic", "au");
        extensionByMimeType.put("application/vnd.wqd", "wqd");
        extensionByMimeType.put("application/vnd.symbian.install", "sis");
        extensionByMimeType.put("application/smil+xml", "smi");
        extensionByMimeType.put("application/vnd.syncml+xml", "xsm");
        extensionByMimeType.put("application/vnd.syncml.dm+wbxml", "bdm");
        extensionByMimeType.put("application/vnd.syncml.dm+xml", "xdm");
        extensionByMimeType.put("application/x-sv4cpio", "sv4cpio");
        extensionByMimeType.put("application/x-sv4crc", "sv4crc");
        extensionByMimeType.put("application/sbml+xml", "sbml");
        extensionByMimeType.put("text/tab-separated-values", "tsv");
        extensionByMimeType.put("image/tiff", "tiff");
        extensionByMimeType.put("application/vnd.tao.intent-module-archive", "tao");
        extensionByMimeType.put("application/x-tar", "tar");
        extensionByMimeType.put("application/x-tcl", "tcl");
        extensionByMimeType.put("application/x-tex", "tex");
        extensionByMimeType.put("application/x-tex-tfm", "tfm");
        extensionByMimeType.put("application/tei+xml", "tei");
        // A text part without any name resolves to "NONAME.txt". Its charset parameter is ignored
        // because only the base type is used as the key.
        extensionByMimeType.put("text/plain", "txt");
        extensionByMimeType.put("application/vnd.spotfire.dxp", "dxp");
        extensionByMimeType.put("application/vnd.spotfire.sfs", "sfs");
        extensionByMimeType.put("application/timestamped-data", "tsd");
        extensionByMimeType.put("application/vnd.trid.tpt", "tpt");
        extensionByMimeType.put("application/vnd.triscape.mxs", "mxs");
        extensionByMimeType.put("text/troff", "t");
        extensionByMimeType.put("application/vnd.trueapp", "tra");
        extensionByMimeType.put("application/x-font-ttf", "ttf");
        extensionByMimeType.put("text/turtle", "ttl");
        extensionByMimeType.put("application/vnd.umajin", "umj");
        extensionByMimeType.put("application/vnd.uoml+xml", "uoml");
        extensionByMimeType.put("application/vnd.unity", "unityweb");
        extensionByMimeType.put("application/vnd.ufdl", "ufd");
        extensionByMimeType.put("text/uri-list", "uri");
        extensionByMimeType.put("application/vnd.uiq.theme", "utz");
        extensionByMimeType.put("application/x-ustar", "ustar");
        extensionByMimeType.put("text/x-uuencode", "uu");
        extensionByMimeType.put("text/x-vcalendar", "vcs");
        extensionByMimeType.put("text/x-vcard", "vcf");
        extensionByMimeType.put("application/x-cdlink", "vcd");
        extensionByMimeType.put("application/vnd.vsf", "vsf");
        extensionByMimeType.put("model/vrml", "wrl");
        extensionByMimeType.put("application/vnd.vcx", "vcx");
        extensionByMimeType.put("model/vnd.mts", "mts");
        extensionByMimeType.put("model/vnd.vtu", "vtu");
        extensionByMimeType.put("application/vnd.visionary", "vis");
        extensionByMimeType.put("video/vnd.vivo", "viv");
        extensionByMimeType.put("application/ccxml+xml", "ccxml");
        extensionByMimeType.put("application/voicexml+xml", "vxml");
        extensionByMimeType.put("application/x-wais-source", "src");
        extensionByMimeType.put("application/vnd.wap.wbxml", "wbxml");
        extensionByMimeType.put("image/vnd.wap.wbmp", "wbmp");
        extensionByMimeType.put("audio/x-wav", "wav");
        extensionByMimeType.put("application/davmount+xml", "davmount");
        extensionByMimeType.put("application/x-font-woff", "woff");
        extensionByMimeType.put("application/wspolicy+xml", "wspolicy");
        extensionByMimeType.put("image/webp", "webp");
        extensionByMimeType.put("application/vnd.webturbo", "wtb");
        extensionByMimeType.put("application/widget", "wgt");
        extensionByMimeType.put("application/winhlp", "hlp");
        extensionByMimeType.put("text/vnd.wap.wml", "wml");
        extensionByMimeType.put("text/vnd.wap.wmlscript", "wmls");
        extensionByMimeType.put("application/vnd.wap.wmlscriptc", "wmlsc");
        extensionByMimeType.put("application/vnd.wordperfect", "wpd");
        extensionByMimeType.put("application/vnd.wt.stf", "stf");
        extensionByMimeType.put("application/wsdl+xml", "wsdl");
        extensionByMimeType.put("image/x-xbitmap", "xbm");
        extensionByMimeType.put("image/x-xpixmap", "xpm");
        extensionByMimeType.put("image/x-xwindowdump", "xwd");
        extensionByMimeType.put("application/x-x509-ca-cert", "der");
        extensionByMimeType.put("application/x-xfig", "fig");
        extensionByMimeType.put("application/xhtml+xml", "xhtml");
        // Plain XML shares its extension with the Atom entry. Keys stay unique even when values
        // repeat.
        extensionByMimeType.put("application/xml", "xml");
        extensionByMimeType.put("application/xcap-diff+xml", "xdf");
        extensionByMimeType.put("application/xenc+xml", "xenc");
        extensionByMimeType.put("application/patch-ops-error+xml", "xer");
        extensionByMimeType.put("application/resource-lists+xml", "rl");
        extensionByMimeType.put("application/rls-services+xml", "rs");
        extensionByMimeType.put("application/resource-lists-diff+xml", "rld");
        extensionByMimeType.put("application/xslt+xml", "xslt");
        extensionByMimeType.put("application/xop+xml", "xop");
        extensionByMimeType.put("application/x-xpinstall", "xpi");
        extensionByMimeType.put("application/xspf+xml", "xspf");
        extensionByMimeType.put("application/vnd.mozilla.xul+xml", "xul");
        extensionByMimeType.put("chemical/x-xyz", "xyz");
        extensionByMimeType.put("text/yaml", "yaml");
        extensionByMimeType.put("application/yang", "yang");
        extensionByMimeType.put("application/yin+xml", "yin");
        extensionByMimeType.put("application/vnd.zul", "zir");
        // ZIP archives without a name get "NONAME.zip". Vendor-specific zip-based types each have
        // their own key and are not folded into this one.
        extensionByMimeType.put("application/zip", "zip");
        extensionByMimeType.put("application/vnd.handheld-entertainment+xml", "zmm");
        // Last entry of the table. New types added here must be written in lowercase with no
        // parameters, because getFileName strips the parameters and lowercases the base type
        // before looking it up.
        extensionByMimeType.put("application/vnd.zzazz.deck+xml", "zaz");
    }

}
