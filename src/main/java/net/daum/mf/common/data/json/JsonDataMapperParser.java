package net.daum.mf.common.data.json;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Stack;

import net.daum.mf.common.data.json.impl.JsonReader;
import net.daum.mf.common.data.json.impl.JsonToken;
import net.daum.mf.common.data.xml.DataMapperUtils;
import net.daum.mf.common.io.CloseableUtils;
import net.daum.mf.common.lang.CompactStringUtils;
import net.daum.mf.common.net.WebClient;

/**
 * JSON 데이터를 {@link JsonMappingNode} 설정에 따라 객체로 매핑하는 파서<br>
 * <p/>
 * 매핑 노드에 지정된 클래스의 인스턴스를 Reflection으로 생성하고, 값은 {@link DataMapperUtils#setProperty}로 설정한다.
 */
public class JsonDataMapperParser {
	/**
	 * 최상위 Mapping Node
	 */
	private JsonMappingNode rootNode;

	/**
	 * 생성자
	 * 
	 * @param rootNode
	 *            rootNode
	 */
	public JsonDataMapperParser(final JsonMappingNode rootNode) {
		super();
		this.rootNode = rootNode;
	}

	/**
	 * JSON Data를 파싱 한다
	 * <p>
	 * 
	 * @param url
	 *            url
	 * @param charset
	 *            charset
	 * @return 입력 url의 Json Data를 파싱한 객체
	 */
	public Object parseWithUrl(final String url, final String charset) {

		return parseWithUrl(url, charset, null, false);
	}

	/**
	 * JSON Data를 파싱 한다
	 * <p/>
	 * 
	 * @param url
	 *            url
	 * @param charset
	 *            charset (비어 있으면 UTF-8)
	 * @param userAgent
	 *            user agent
	 * @param isChecked
	 *            lenient 파싱 및 경로 기반 매핑 여부
	 * @return 입력 url의 Json Data를 파싱한 객체. 실패시 <code>null</code>.
	 */
	public Object parseWithUrl(final String url, final String charset, final String userAgent, final boolean isChecked) {

		// URL 파라미터의 Charset
		String encoding = TextUtils.isEmpty(charset) ? "UTF-8" : charset;

		// 서버에서 넘어온 InputStream
		InputStream is = null;
		Object result = null;

		try {
			WebClient webClient = new WebClient();
			webClient.setUserAgent(userAgent);

			boolean resultSuccess = webClient.requestGet(url);
			if (!resultSuccess) {
				return null;
			}

			is = webClient.openContentStream();
			result = parseWithJsonReader(new InputStreamReader(is, encoding), isChecked);
		} catch (IllegalStateException e) {
			// 실패 시 null 반환
		} catch (IOException e) {
			// 실패 시 null 반환
		} finally {
			// 스트림 반환
			CloseableUtils.closeQuietly(is);
		}

		return result;
	}

	/**
	 * JSON Data를 파싱
	 * 
	 * @param reader
	 *            reader
	 * @param isChecked
	 *            lenient 파싱 및 경로 기반 매핑 여부
	 * @return 입력 reader의 Json Data를 파싱한 객체. 실패시 <code>null</code>.
	 */
	public Object parseWithJsonReader(final Reader reader, final boolean isChecked) {
		// 파싱 결과를 담을 객체
		Object result = null;

		if(reader == null) {
			return null;
		}
		
		JsonReader jsonReader = null;

		try {
			jsonReader = new JsonReader(reader);
			jsonReader.setLenient(isChecked);
			
			JsonToken token = jsonReader.peek();
			
			// JSON 깊이(이름 경로) 추적용 스택
			Stack<String> jsonStack = new Stack<String>();
			// 상위 생성 객체 스택
			Stack<Object> objectStack = null;

			// 현재 이름
			String name = ("NAME$ROOT");
			
			// 현재 매핑 노드 (최상위 노드를 자식으로 갖는 가상 노드에서 시작)
			JsonMappingNode currentMapping = new JsonMappingNode(null, null, null);
			currentMapping.addSubNode(rootNode);

			// 현재 값을 설정할 생성 객체
			Object currentClassObj = null;

			// 최상위 생성 객체
			Object rootClassObj = null;

			while (token != JsonToken.END_DOCUMENT) {
				if (token.equals(JsonToken.BEGIN_OBJECT) || token.equals(JsonToken.BEGIN_ARRAY)) {

					// 매핑 노드를 찾을 키
					String key = name;

					// "{" : 객체가 시작
					if (token.equals(JsonToken.BEGIN_OBJECT)) {
						jsonReader.beginObject();
	
						if(isChecked == false) {
							jsonStack.push(name);
							key = name;
						} else {
							jsonStack.push("{");
							key = joinStack(jsonStack);
						}
					}
					// "[" : 리스트 배열 시작
					else if (token.equals(JsonToken.BEGIN_ARRAY)) {
						jsonReader.beginArray();
						
						if(isChecked) {
							jsonStack.push("[");
							key = joinStack(jsonStack);
						} else {
							if (!name.equals("NAME$ROOT")) {
								token = jsonReader.peek();
								continue;
							}
							key = name;
						}
					}

					// 매핑정보 없을 시 parsing pass 
					JsonMappingNode propertyObj = currentMapping.getSubNodeWithDataName(key);
					
					if (propertyObj == null) {
						token = jsonReader.peek();
						continue;
					}

					Object body = propertyObj.getCls().newInstance();
					if (rootClassObj == null) {
						objectStack = new Stack<Object>();
						rootClassObj = body;
					} else {
						DataMapperUtils.setProperty(currentClassObj, propertyObj.getName(), body);
					}

					if (body instanceof AbstractList<?>) {

						if(name.equals("NAME$ARRAY")) {
							// 배열 안의 배열은 지원하지 않는다
							CloseableUtils.closeQuietly(jsonReader);
							throw new UnsupportedEncodingException("an array cannot contain array.");
						}
						
						if(isChecked == false) {
							jsonStack.push(name);
						}
						name = "NAME$ARRAY";
					}

					if (currentClassObj != null && !currentClassObj.equals(body)) {
						objectStack.push(currentClassObj);
					}
					propertyObj.setParent(currentMapping);
					currentMapping = propertyObj;

					currentClassObj = body;

				} else {

					// "}" : 객체 종료
					if (token.equals(JsonToken.END_OBJECT)) {

						jsonReader.endObject();

						if (jsonStack.isEmpty() == false) {

							String propPath;
							if(isChecked) {
								propPath = joinStack(jsonStack);
								jsonStack.pop();
							} else {
								propPath = jsonStack.pop();
							}

							if (propPath != null && propPath.length() > 0 && currentMapping != null) {
								String memberName = currentMapping.getDataName();
								// 현재 매핑 노드가 끝났으면 상위 객체와 상위 노드로 돌아간다
								if (memberName != null && memberName.equals(propPath)) {
									if(objectStack.isEmpty() == false) {
										currentClassObj = objectStack.pop();
									} else {
										currentClassObj = null;
									}
									JsonMappingNode parentMapping = currentMapping.getParent();
									currentMapping.setParent(null);
									currentMapping = parentMapping;
								}
							} else {
								propPath = name;
							}

							if(isChecked) {
								popUnlessBracket(jsonStack);
							}
							name = propPath;
						}
					}
					// "]" : 리스트 배열 종료
					else if (token.equals(JsonToken.END_ARRAY)) {
						// array end tag를 pop
						jsonReader.endArray();
						if(isChecked) {
							jsonStack.pop();
							popUnlessBracket(jsonStack);
						}
							
					}

					// "tag" : tag값 존재.
					else if (token.equals(JsonToken.NAME)) {
						
						String key = jsonReader.nextName();

						JsonToken nextToken = jsonReader.peek();

						// key:value 값의 type parse
						if (nextToken.equals(JsonToken.BOOLEAN) || nextToken.equals(JsonToken.NUMBER) || nextToken.equals(JsonToken.STRING)) {

							String value = jsonReader.nextCharacters();
							if (value != null) {
								setValueProperty(currentClassObj, currentMapping, key, value);
							}
							
						} else {
							// 객체나 배열 값: 이름을 기억해둔다
							if(isChecked) {
								jsonStack.push(key);
							}
							name = key;
						}

					}
					// "<null>" : 해당 값이 null
					else if (token.equals(JsonToken.NULL)) {
						jsonReader.nextNull();
					}
					
					// "1" or "'1" : string value
					else if (token.equals(JsonToken.BOOLEAN) || token.equals(JsonToken.NUMBER) || token.equals(JsonToken.STRING)) {
	
						String value = jsonReader.nextCharacters();
						if (value != null) {
							setValueProperty(currentClassObj, currentMapping, name, value);
						}
					}
				}

				// 다음 Token를 가져와서 처리
				token = jsonReader.peek();
			}

			// 최상위 레벨의 생성된 객체 반환
			result = rootClassObj;
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} catch (NullPointerException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} finally {
			CloseableUtils.closeQuietly(jsonReader);
		}

		return result;
	}

	// 스택의 모든 요소를 이어 붙인 경로 문자열을 반환한다. 비어 있으면 null.
	private static String joinStack(Stack<String> name) {
		if(name.isEmpty()) { return null ; } 
		Iterator<String> i = name.iterator();
		StringBuilder sb = new StringBuilder(name.size()*16);

		while(i.hasNext()) {
			sb.append(i.next());
		}

		return sb.toString();
	}

	// 스택 최상단이 "[" 또는 "{"가 아니면 pop한다.
	private static void popUnlessBracket(Stack<String> name) {
		if(name.isEmpty()) return;

		String currentToStr = name.lastElement();
		if(currentToStr.equals("[") || currentToStr.equals("{")) {
			return;
		} else {
			name.pop();
		}
		return;
	}

	/**
	 * 값(value) 노드에 매핑된 property에 값을 설정한다.
	 * <p/>
	 * 
	 * @param currentClassObj
	 *            currentClassObj
	 * @param parentCP
	 *            currentMapping
	 * @param name
	 *            name
	 * @param body
	 *            body
	 * @return 설정했으면 true, 매핑된 property가 없으면 false.
	 */
	private static boolean setValueProperty(final Object currentClassObj, final JsonMappingNode parentCP, final String name, final String body) {

		String propertyName = parentCP.getValuePropertyName(name);

		if (CompactStringUtils.isBlank(propertyName)) {
			return false;
		}

		DataMapperUtils.setProperty(currentClassObj, propertyName, body);

		return true;

	}
}
