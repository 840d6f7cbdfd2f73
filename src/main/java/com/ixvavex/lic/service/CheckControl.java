/*
 * Enforces the licensed limit on concurrent users for web requests, using the native license
 * object from JniServerImpl and the shared user list in ManageUser. Validity checks ask the native
 * object whether the license is valid and, where needed, whether its type matches LoadLic's
 * product constant. Seat checks compare the list size with the native license count. CheckLiscence
 * and its public variant look up the caller's remote address in the list and store the list size
 * in the session attribute currentOnLineCount.
 */
package com.ixvavex.lic.service;

import com.ixvavex.LoadLic;
import com.ixvavex.jni.JniServer;
import com.ixvavex.jniImpl.JniServerImpl;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CheckControl implements ICheckControl{
	public static CheckControl instance;

	/**
	 * Lazily creates the single instance. createReqFile locks on this field, so getInstance must
	 * have run before that call.
	 */
	public static CheckControl getInstance() {
		if (instance == null) {
			System.out.println(".........初始化校验");
			instance = new CheckControl();
		}
		return instance;
	}

	public void createReqFile(String fileid) throws IOException,
			InterruptedException {
		synchronized (CheckControl.instance) {
			Runtime run = Runtime.getRuntime();
			// The argument is run as a command line, and the call blocks until that process exits
			// while holding the instance lock, so only one such process runs at a time from this
			// class.
			Process process = run.exec(fileid); // 启动另一个进程来生成请求文件
			process.waitFor();
		}
	}

	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#checkLicenseAvaliable()
	 */
	@Override
	public boolean checkLicenseAvaliable(){
		boolean va = false;
		JniServer objJni = getJniServerImpl();
		boolean flag = getJniServerValid(objJni) == 1;
		if (!flag) {
			return va;
		}
		// Unlike LoadLic, the exact-name test here ignores case, while the prefix test stays
		// case-sensitive.
		if(LoadLic.PRODUCT_NAME.equalsIgnoreCase(objJni.getType())
				|| objJni.getType().startsWith("TestCenterEnterprise:")){
			va = true;
		}
		return va;
	}
	
	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#checkLicenseNumAvaliable(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized boolean checkLicenseNumAvaliable(String address, String sessionId, String userName){
		boolean va = false;
		JniServer objJni = getJniServerImpl();
		int onLinePerson = getCurrentLoginUser().size();
		// With a license count of 5 and 5 entries in the list, 5 >= 5 refuses the seat before the
		// caller is added.
		if(onLinePerson >= objJni.getLicCount()){
			return va;
		}
		// A caller whose address is already listed is accepted without adding another entry.
		int k = checkIpIsExit(address);
		if(k == -1){
			ManageUser.addUser(address, sessionId, userName);
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#CheckLiscence(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public int CheckLiscence(HttpServletRequest request) {
		JniServer objJni = getJniServerImpl();
		// Returns -1 only when the native license reports invalid; the license type is not checked
		// on this path.
		boolean flag = (getJniServerValid(objJni) != 1);
		if (flag) {
			return -1;
		}
		// dealIpExist returns 0 when the caller is over the seat limit; otherwise the session
		// count is refreshed and 1 is returned.
		if (dealIpExist(request, objJni) == 0) {
			return 0;
		}
		addCurrentUser(request);
		return 1;
	}
	
	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#CheckLiscencePublic(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public int CheckLiscencePublic(HttpServletRequest request) throws Exception{

		// The native license is not consulted: removeExtraUserPublic always returns 2 and
		// checkNewUserPublic always returns 1, so this call only refreshes the session count and
		// returns 1.
		if ( dealIpExistPublic(request) == 0) {
			return 0;
		}
		addCurrentUser(request);
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#checkLicenseIsAvaliable()
	 */
	@Override
	public int checkLicenseIsAvaliable(){
		JniServer objJni = getJniServerImpl();
		int onLinePerson = getCurrentLoginUser().size();
		// Returns 1 when seats are full (size >= count) and 0 otherwise, and never changes the
		// list.
		if (onLinePerson >= objJni.getLicCount()) {
			return 1;
		}
		return 0;
	}

	/**
	 * @return k ：存在就返回ip在list中的位置，不存在就返回-1;
	 */
	private int checkIpIsExit(HttpServletRequest request) {
		return checkIpIsExit(request.getRemoteAddr());
	}

	/**
	 * @return k ：存在就返回ip在list中的位置，不存在就返回-1;
	 */
	private int checkIpIsExit(String ipAddr) {
		int k = -1;
		if (getCurrentLoginUser() == null || getCurrentLoginUser().size() == 0) {
			return k;
		}
		// The loop continues after a match, so the last matching index is the one returned.
		for (int i = 0; i < getCurrentLoginUser().size(); i++) {
			if (ipAddr.equals(getCurrentLoginUser().get(i).toString())) {
				k = i;
			}
		}
		return k;
	}

	/**
	 * @return 0：超出授权用户数，1：超出但不是最后一个用户，2：未超出
	 */
	private int removeExtraUser(HttpServletRequest request, JniServer objJni,
			int position) {
		int totalNum = getCurrentLoginUser().size();
		int canUse = objJni.getLicCount();
		// Only an over-limit list matters here. If the caller is at the last index, it counts as
		// the newest arrival and is refused with 0; an earlier entry gets 1. For example, with a
		// count of 3 and 4 entries, position 3 gives 0 and position 1 gives 1.
		if (totalNum > canUse) {
			if (position == getCurrentLoginUser().size() - 1) {
				HttpSession session = request.getSession();
				session.setAttribute("currentOnLineCount", Integer
						.valueOf(getCurrentLoginUser().size()));

				return 0;
			}

			return 1;
		}

		return 2;
	}

	private int removeExtraUserPublic(HttpServletRequest request, int position) {
		return 2;
	}

	/**
	 * @return 0：超出授权用户数，1：正常
	 */
	private int checkNewUser(HttpServletRequest request, JniServer objJni) {
		HttpSession session = request.getSession();
		int totalNum = getCurrentLoginUser().size();
		int canUse = objJni.getLicCount();
		// The test is strictly greater, so a list whose size equals the count still passes. The
		// online count is stored in the session on both paths.
		if (totalNum > canUse) {
			session.setAttribute("currentOnLineCount", Integer
					.valueOf(getCurrentLoginUser().size()));
			return 0;
		}

		session.setAttribute("currentOnLineCount", Integer
				.valueOf(getCurrentLoginUser().size()));
		return 1;
	}

	private int checkNewUserPublic(HttpServletRequest request) {
		HttpSession session = request.getSession();
		session.setAttribute("currentOnLineCount", Integer
				.valueOf(getCurrentLoginUser().size()));
		return 1;
	}

	/**
	 * Returns ManageUser's live static list itself, so size reads here see additions made by
	 * ManageUser at once.
	 */
	private List getCurrentLoginUser() {
		return ManageUser.list;
	}

	// 1:有效，0：无效
	private int getJniServerValid(JniServer objJni) {
		int isValid = 0;
		int validty = objJni.isValid();
		if (validty == 1) {
			isValid = 1;
			// The type is fetched and discarded, so callers that need the type still read it
			// themselves.
			objJni.getType();
		}
		return isValid;
	}

	private JniServer getJniServerImpl() {
		// Passing null lets JniServerImpl use its configured path if no library has been loaded
		// yet.
		JniServer objJni = JniServerImpl.getInstance(null);
		return objJni;
	}

	private void addCurrentUser(HttpServletRequest request) {
		Object userBean = request.getSession().getAttribute("userBean");

		// The count is written only when the session holds a userBean and the list is not empty.
		if ((userBean != null) && (getCurrentLoginUser().size() > 0)) {
			HttpSession session = request.getSession();
			session.setAttribute("currentOnLineCount", Integer
					.valueOf(getCurrentLoginUser().size()));
		}
	}

	private int dealIpExist(HttpServletRequest request, JniServer objJni) {
		int position = checkIpIsExit(request);
		boolean flag = position > -1;
		if (flag) {
			int j = removeExtraUser(request, objJni, position);
			if (j == 1) {
				// When an earlier-listed caller is over the limit, the whole check runs again and
				// its result is discarded; this method then returns 1.
				CheckLiscence(request);
			} else if (j == 0) {
				return 0;
			}
			return 1;
		}

		int j = checkNewUser(request, objJni);
		if (j == 0) {
			return 0;
		}
		return 1;
	}

	private int dealIpExistPublic(HttpServletRequest request) {
		int position = checkIpIsExit(request);
		boolean flag = position > -1;
		if (flag) {
			int j = removeExtraUserPublic(request, position);
			if (j == 1) {
				CheckLiscence(request);
			} else if (j == 0) {
				return 0;
			}
			return 1;
		}

		int j = checkNewUserPublic(request);
		if (j == 0) {
			return 0;
		}
		return 1;
	}

	
	/* (non-Javadoc)
	 * @see com.ixvavex.lic.service.ICheckControl#getTypeName()
	 */
	@Override
	public String getTypeName() {
		JniServer objJni = getJniServerImpl();
		String type = objJni.getType();
		return type;
	}

	public static void main(String[] args) {
	}

}
