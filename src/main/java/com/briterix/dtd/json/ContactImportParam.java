/*
 * Request body for syncing one user's contacts. It carries the user id and three separate lists of
 * added, updated and deleted contacts. Each list has a key constant whose text equals the field
 * name and a Class constant naming its element type. The Class constant is needed because a List
 * field's generic type is erased at runtime. Any list left unset stays null, and the setters keep
 * the caller's list reference.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 好友同步请求参数对象
 *
 */
public class ContactImportParam extends BaseParam {

	/** 使元素可序列化 */
	private static final long serialVersionUID = -5432808650046230702L;
	
	/**
	 * Class. 安卓接口调用时用
	 */
	public static final Class ADDED_CONTACTS_CLASS = AddedContactData.class;
	
	/**
	 * Class. 安卓接口调用时用
	 */
	public static final Class UPDATED_CONTACTS_CLASS = UpdatedContactData.class;
	
	/**
	 * Class. 安卓接口调用时用
	 */
	public static final Class DELETED_CONTACTS_CLASS = DeletedContactData.class;
	
	/**
	 * 用户UUID
	 */
	private String userId;
	
	/**
	 * 新增联系人列表. key=
	 */
	public static final String ADDED_CONTACTS = "addedContacts";
	/**
	 * The ADDED_CONTACTS text must keep matching this field name, so rename both together.
	 */
	private List<AddedContactData> addedContacts;
	
	/**
	 * 修改联系人列表
	 */
	public static final String UPDATED_CONTACTS = "updatedContacts";
	/**
	 * This field is paired with UPDATED_CONTACTS and UPDATED_CONTACTS_CLASS.
	 */
	private List<UpdatedContactData> updatedContacts;
	
	/**
	 * 删除联系人列表
	 */
	public static final String DELETED_CONTACTS = "deletedContacts";
	/**
	 * This field is paired with DELETED_CONTACTS and DELETED_CONTACTS_CLASS.
	 */
	private List<DeletedContactData> deletedContacts;

	/**
	 * 取得userId
	 * @return
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设定userId
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 新增联系人列表
	 * @return addedContacts
	 */
	public List<AddedContactData> getAddedContacts() {
		return addedContacts;
	}

	/**
	 * 设定新增联系人列表
	 * @param addedContacts
	 */
	public void setAddedContacts(List<AddedContactData> addedContacts) {
		this.addedContacts = addedContacts;
	}

	/**
	 * 修改联系人列表
	 * @return updatedContacts
	 */
	public List<UpdatedContactData> getUpdatedContacts() {
		return updatedContacts;
	}

	/**
	 * 设定修改联系人列表
	 * @param updatedContacts
	 */
	public void setUpdatedContacts(List<UpdatedContactData> updatedContacts) {
		this.updatedContacts = updatedContacts;
	}

	/**
	 * 删除联系人列表
	 * @return deletedContacts
	 */
	public List<DeletedContactData> getDeletedContacts() {
		return deletedContacts;
	}

	/**
	 * 设定删除联系人列表
	 * @param deletedContacts
	 */
	public void setDeletedContacts(List<DeletedContactData> deletedContacts) {
		this.deletedContacts = deletedContacts;
	}

}
