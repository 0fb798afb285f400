package net.daum.mf.common.data.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.mf.common.data.mapping.MappingNode;

/**
 * JSON Element를 파싱하기 위한 Mapping Node
 */
public class JsonMappingNode extends MappingNode {

	/**
	 * 노드 타입 ({@link #NODE_TYPE_CUSTOM} 또는 {@link #NODE_TYPE_VALUE})
	 */
	protected int type = NODE_TYPE_CUSTOM;

	/**
	 * 객체 노드
	 */
	public static final int NODE_TYPE_CUSTOM = 1;

	/**
	 * @deprecated {@link #NODE_TYPE_VALUE}와 같은 값이다.
	 */
	@Deprecated
	public static final int NODE_TYPE_ELEMENT = 3;


	/**
	 * 값 노드
	 */
	public static final int NODE_TYPE_VALUE = 3;

	/**
	 * @deprecated 속성 노드 타입.
	 */
	@Deprecated
	public static final int NODE_TYPE_ATTRIBUTE = 2;

	/**
	 * 하위의 모든 MappingNode List
	 */
	protected List<JsonMappingNode> subNodes;

	/**
	 * 하위의 모든 MappingNode Map (DataName:MappingNode)
	 */
	protected Map<String, JsonMappingNode> subNodeMap;

	/**
	 * 속성 MappingNode 목록
	 */
	protected List<AttributeNode> attributeNodes;


	/**
	 * 부모 Node
	 */
	protected JsonMappingNode parent;
 
	/**
	 * 생성자<br>
	 * $Object
	 * <p/>
	 * 
	 * @param keyName
	 *            key Name
	 * @param tagName
	 *            tag Name
	 * @param cls
	 *            cls
	 */
	public JsonMappingNode(final String keyName, final String tagName, final Class<?> cls) {
		super(keyName, tagName, cls);
		this.type = NODE_TYPE_CUSTOM;
	}

	/**
	 * 생성자
	 * <p/>
	 * $Value
	 * 
	 * @param keyName
	 *            key Name
	 * @param tagName
	 *            tag Name
	 * @param type
	 *            type
	 */
	public JsonMappingNode(final String keyName, final String tagName, final int type) {
		super(keyName, tagName, null);
		this.type = type;
	}


	/**
	 * @return 하위 노드 리스트
	 */
	public List<JsonMappingNode> getSubNodes() {
		return subNodes;
	}

	/**
	 * 하위 노드 Map (DataName:MappingNode)
	 * <p/>
	 * 
	 * @return 하위 노드 Map
	 */
	public Map<String, JsonMappingNode> getSubNodeMap() {
		return subNodeMap;
	}

	/**
	 * Parent Node 접근 Getter
	 * <p/>
	 * 
	 * @return {@code parent}
	 */
	final JsonMappingNode getParent() {
		return parent;
	}
	
	/**
	 * Parent Node 접근
	 * <p/>
	 * 
	 * @param parent
	 */
	final void setParent(final JsonMappingNode parent) {
		this.parent = parent;
	}
	/**
	 * 서브 노드를 가지고 있는지 체크<br>
	 * 
	 * @return 서브 노드를 가지고 있으면 <code>true</code> 그렇지 않으면 <code>false</code>
	 */
	public boolean hasSubNode() {
		return ((subNodes == null || subNodes.isEmpty()) == false);
	}

	/**
	 * 서브 노드 추가
	 * <p/>
	 * 
	 * @param subNode
	 * @return this
	 */
	public JsonMappingNode addSubNode(final JsonMappingNode subNode) {
		if (subNodes == null) {
			subNodes = new ArrayList<JsonMappingNode>();
		}

		if (subNodeMap == null) {
			subNodeMap = new HashMap<String, JsonMappingNode>();
		}

		subNode.parent = this;
		
		subNodes.add(subNode);

		// 서브 Node Map : DataName 처리
		subNodeMap.get(subNode.getDataName());
		subNodeMap.put(subNode.getDataName(), subNode);

		// 속성 노드에도 추가
		if (attributeNodes != null) {
			for (AttributeNode attrNode : attributeNodes) {
				JsonMappingNode node = attrNode.node;
				if (node.subNodes == null) {
					node.subNodes = new ArrayList<JsonMappingNode>();
					node.subNodeMap = new HashMap<String, JsonMappingNode>();
				}
				node.getSubNodes().add(subNode);
				node.getSubNodeMap().put(subNode.getDataName(), subNode);
			}
		}
		return this;
	}

	/**
	 * DataName 값에 매핑되는 하위노드 찾기
	 * <p/>
	 * 
	 * @param key
	 *            key
	 * @return JsonMappingNode
	 */
	public JsonMappingNode getSubNodeWithDataName(final String key) {
		if (subNodeMap == null) { return null; }
		return this.subNodeMap.get(key);
	}

	/**
	 * 하위 Node Iterator
	 * <p/>
	 * 
	 * @return 하위 Node Iterator
	 */
	public Iterator<JsonMappingNode> getSubNodeIterator() {
		return subNodes.iterator();
	}

	/**
	 * 최상위 노드인지 여부
	 * <p/>
	 * 
	 * @return 노드가 {@code ROOT}이면  <code>true</code> 그렇지 않으면 <code>false</code>
	 */
	public boolean isRoot() {
		return "NAME$ROOT".equals(this.name);
	}

	/**
	 * 속성 노드 설정. 입력 노드에 현재 노드의 이름과 하위 노드를 복사한다.
	 * <p/>
	 * 
	 * @param subNode
	 *            subNode
	 * @return this
	 */
	public JsonMappingNode setAttributeNode(final JsonMappingNode subNode) {
		if (attributeNodes == null) {
			attributeNodes = new ArrayList<AttributeNode>();
		}

		AttributeNode attrNode = new AttributeNode();
		String value = subNode.getDataName();
		attrNode.dataName = (value == null) ? "" : value;
		value = subNode.getName();
		attrNode.name = (value == null) ? "" : value;
		// 속성을 소속된 그룹 노드로 복사
		subNode.parent= this.parent;
		subNode.setName(this.name);
		subNode.setDataName(this.dataName);
		
		if (this.subNodes != null) {
			for (JsonMappingNode node : this.subNodes) {
				if (node.type == NODE_TYPE_CUSTOM) {
					subNode.addSubNode(node);
				} else if (node.type == NODE_TYPE_VALUE) {
					subNode.setNodeValue(node.getName(), node.getDataName());
				}
			}
		}
		attrNode.node = subNode;

		attributeNodes.add(attrNode);
		return this;
	}

	/**
	 * 요소 유무 확인 NODE_TYPE_ELEMENT 설정값
	 * <p/>
	 * 
	 * @return 요소의 유무
	 * @deprecated {@link #isValueProperty()}와 같다.
	 */
	@Deprecated
	public boolean isElementProperty() {
		return (this.type == NODE_TYPE_VALUE);
	}

	/**
	 * $Element값 요소, 속성정보 SetterName 처리
	 * <p/>
	 * 
	 * @param name
	 *            tag name
	 * @return property name
	 * @deprecated {@link #getValuePropertyName(String)}와 같다.
	 */
	@Deprecated
	public String getElementPropertyName(final String name) {
		JsonMappingNode node = getSubNodeWithDataName(name);
		if (node != null && node.isElementProperty()) {
			return node.getName();
		} else {
			return null;
		}
	}

	/**
	 * 값(Value) 요소 유무 확인 NODE_TYPE_VALUE 설정값
	 * <p/>
	 * 
	 * @return 값(Value) 요소 유무
	 */
	public boolean isValueProperty() {
		return (this.type == NODE_TYPE_VALUE);
	}

	/**
	 * 값(value) 요소, 속성정보 SetterName 처리
	 * <p/>
	 * 
	 * @param name
	 *            tag name
	 * @return property name
	 */
	public String getValuePropertyName(final String name) {
		JsonMappingNode node = getSubNodeWithDataName(name);
		if (node != null && node.isValueProperty()) {
			return node.getName();
		} else {
			return null;
		}
	}

	/**
	 * 값(value) 요소 설정
	 * <p/>
	 * 
	 * @param propName
	 *            property name
	 * @param name
	 *            name
	 * @return this
	 */
	public JsonMappingNode setNodeValue(final String propName, final String name) {
		JsonMappingNode subNode = new JsonMappingNode(propName, name, NODE_TYPE_VALUE);
		addSubNode(subNode);

		return this;
	}

	/*--------------------------------------------------------------------------------
	 * 디버깅 메서드
	 *--------------------------------------------------------------------------------
	 */

	public String toString(final String paddingText) {
		StringBuilder sb = new StringBuilder();
		sb.append(paddingText).append("Class Member:").append(this.getName()).append("\n")
				.append(paddingText).append("Class:").append(this.getCls()).append("\n")
				.append(paddingText).append("Key Name:").append(this.getDataName()).append("\n")
				.append(paddingText).append("Type:").append(this.type).append("\n");
	
		return sb.toString();
	}

}
