/*
 * Spring MVC controller that renders page templates and runs the login, logout, registration,
 * license-file and chart-export requests. Most page handlers read the request parameter "bnm" and
 * map each known value to a template name; when no branch matches, the returned view has no view
 * name. The login paths (loginTCE and the kisso SSO steps proxylogin, login and loginOk) store the
 * user in the session attribute "loginUser", and logOut removes it. sendCode must run before
 * registerUser, because it leaves the session value "escode" that registerUser checks and then
 * clears. getHighchart converts posted SVG markup to PNG, JPEG or PDF with Batik and FOP.
 */
package com.ixvavex.tce.controller;

import com.baomidou.kisso.AuthToken;
import com.baomidou.kisso.SSOConfig;
import com.baomidou.kisso.SSOHelper;
import com.baomidou.kisso.SSOToken;
import com.baomidou.kisso.common.SSOProperties;
import com.ixvavex.lic.service.CheckControl;
import com.ixvavex.lic.service.ManageUser;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IResourcePremissionService;
import com.ixvavex.tce.service.MailService;
import com.ixvavex.tce.service.UserTestService;
import com.ixvavex.tce.util.FileUtil;
import com.ixvavex.tce.util.VerifyCodeUtils;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.MailInfo;
import com.fenrovex.common.bean.Result;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.fop.svg.PDFTranscoder;
import org.springframework.stereotype.Controller;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * 页面总控制器
 * 
 */
@Controller
public class PageMainController extends BaseController {

	/**
	 * Loads, updates and inserts user records by id, SSO uid or email.
	 */
	@Resource
	private UserTestService userTestService;

	/**
	 * Sends the verification mail built in sendCode.
	 */
	@Resource
	private MailService mailService;

	@Resource
	private IResourcePremissionService resourcePremissionService;

	/**
	 * 进入首页
	 */
	@RequestMapping(value = "toIndex")
	public ModelAndView toIndex(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Stays without a view name if bnm holds a value that no branch below handles.
		ModelAndView view = new ModelAndView();

		// 如果没有登录,则重定向到登陆页面
		UserTest logUser = getUserInfo(request);
		// A request with no logged-in user goes to loginVW instead of any template.
		if (logUser == null) {
			view = new ModelAndView("redirect:/loginVW.do");
			return view;
		}

		String num = request.getParameter("bnm");
		// With no bnm, the user is read again by id and the stored record replaces the session
		// copy before the main index renders. Values "1" to "6" select partial templates and skip
		// that refresh.
		if (StringUtil.isNull(num)) {

			UserTest userInfo = getUserInfo(request);
			UserTest user = userTestService.queryById(userInfo.getId());
			request.getSession().setAttribute("loginUser", user);

			view.setViewName("index");
		} else if ("1".equals(num)) {
			view.setViewName("tpls/index");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/topbar");
		} else if ("3".equals(num)) {
			view.setViewName("tpls/main");
		} else if ("4".equals(num)) {
			view.setViewName("tpls/projectList/projectNav");
		} else if ("5".equals(num)) {
			view.setViewName("tpls/projectList/projectBody");
		} else if ("6".equals(num)) {
			view.setViewName("tpls/projectList/projectDetail");
		}

		return view;
	}

	/**
	 * 进入项目内页
	 */
	@RequestMapping(value = "toProjectInner")
	public ModelAndView toProjectInner(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		String project = request.getParameter("projectId");
		String permissionCode = request.getParameter("permissionCode");
		String num = request.getParameter("bnm");
		// The permission check runs only when projectId and permissionCode are both non-blank. For
		// example, projectId=5 with no permissionCode skips the check and goes straight to
		// template selection.
		if (StringUtil.isNotBlank(project) && StringUtil.isNotBlank(permissionCode)) {
			// 检查是否有权限访问当前页面
			Result r = super.checkPermissionInProject(request, project, permissionCode);
			if (!r.isSuccess()) {
				view.setViewName("/tpls/error/noauthority"); // 报错页面
				return view;
			}
		}

		// An absent bnm gives the project main page and "1" to "10" give inner pages. Any other
		// value leaves the view unnamed.
		if (StringUtil.isNull(num)) {
			view.setViewName("tpls/projectInner/projectMain");
		} else if ("1".equals(num)) {
			view.setViewName("tpls/projectInner/projectInnerNav");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/projectInner/bug/projectBugManage");
		} else if ("3".equals(num)) {
			view.setViewName("tpls/projectInner/bug/projectBugDetail");
		} else if ("4".equals(num)) {
			view.setViewName("tpls/projectInner/bug/projectCreateBug");
		} else if ("5".equals(num)) {
			view.setViewName("tpls/projectInner/usecase/projectUsecaseManage");
		} else if ("6".equals(num)) {
			view.setViewName("tpls/projectInner/usecase/projectUsecaseDetail");
		} else if ("7".equals(num)) {
			view.setViewName("tpls/projectInner/personal/personalGroupManage");
		} else if ("8".equals(num)) {
			view.setViewName("tpls/projectInner/personal/personalProjectDocument");
		} else if ("9".equals(num)) {
			view.setViewName("tpls/projectInner/report/projectReport");
		} else if ("10".equals(num)) {
			view.setViewName("tpls/projectInner/previewFile");
		}

		return view;
	}

	/**
	 * 两个模块的modal框
	 */
	@RequestMapping(value = "toBothChoicesModel")
	public ModelAndView toSuccessModal(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		// The template is fixed and ignores every parameter.
		view.setViewName("tpls/modal/successModal");

		return view;
	}

	/**
	 * 添加用户成员弹出框
	 */
	@RequestMapping(value = "toAddGroupMemberModel")
	public ModelAndView toAddGroupMemberModel(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		String num = request.getParameter("bnm");
		// An absent bnm opens the add-member modal and "0" to "2" open other modals.
		if (StringUtil.isNull(num)) {
			view.setViewName("tpls/modal/addGroupMemberModel");
		} else if ("0".equals(num)) {
			view.setViewName("tpls/modal/projectCode");
		} else if ("1".equals(num)) {
			view.setViewName("tpls/modal/leadingProjectPeople");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/modal/editRole");
		}

		return view;
	}

	/**
	 * 进入管理员中心
	 */
	@RequestMapping("toAdminCenter")
	public ModelAndView toAdminCenter(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		// 判断是否有权限访问
		UserTest userInfo = getUserInfo(request);
		// The null test comes first, so isAdmin is never called on a missing user. Non-admins get
		// the error template.
		if (userInfo == null || !userInfo.isAdmin()) {
			view.setViewName("tpls/error/error");
			return view;
		}

		String num = request.getParameter("bnm");
		// There is no default here. An absent or unknown bnm returns an unnamed view, while for
		// example bnm=13 gives the user-admin modal.
		if ("1".equals(num)) {
			view.setViewName("tpls/topbar_admin");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/main_admin");
		} else if ("3".equals(num)) {
			view.setViewName("tpls/admin/adminNav");
		} else if ("4".equals(num)) {
			view.setViewName("tpls/admin/adminBody_project");
		} else if ("5".equals(num)) {
			view.setViewName("tpls/admin/adminDetail_project");
		} else if ("6".equals(num)) {
			view.setViewName("tpls/admin/adminBody_user");
		} else if ("7".equals(num)) {
			view.setViewName("tpls/admin/adminDetail_user");
		} else if ("8".equals(num)) {
			view.setViewName("tpls/admin/adminBody_order");
		} else if ("9".equals(num)) {
			view.setViewName("tpls/admin/adminBody_process");
		} else if ("10".equals(num)) {
			view.setViewName("tpls/modal/editRelateDefectProcess");
		} else if ("11".equals(num)) {
			view.setViewName("tpls/admin/adminProjectBugManage");
		} else if ("12".equals(num)) {
			view.setViewName("tpls/admin/adminProjectBugDetail");
		} else if ("13".equals(num)) {
			view.setViewName("tpls/modal/manUserAdmin");
		}

		return view;
	}

	/**
	 * 进入升级页面
	 */
	@RequestMapping(value = "toUpgrade")
	public ModelAndView toUpgrade(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		String num = request.getParameter("bnm");
		// An absent bnm gives the full upgrade page and "0" to "4" give its modals.
		if (StringUtil.isNull(num)) {
			view.setViewName("tpls/upgrade");
		} else if ("0".equals(num)) {
			view.setViewName("tpls/modal/upgradeModal");
		} else if ("1".equals(num)) {
			view.setViewName("tpls/modal/bugProject");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/modal/personSpec");
		} else if ("3".equals(num)) {
			view.setViewName("tpls/modal/deblocking");
		} else if ("4".equals(num)) {
			view.setViewName("tpls/modal/editPassword");
		}

		return view;
	}

	/**
	 * 我的订单
	 */
	@RequestMapping(value = "toMyOrder")
	public ModelAndView toMyOrder(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/myOrder");

		return view;
	}

	/**
	 * 进入首页角色管理
	 */
	@RequestMapping(value = "toRoleManage")
	public ModelAndView toRoleManage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		// 用户信息
		UserTest user = this.getUserInfo(request);

		// The user fetched above is not passed to the view.
		view.setViewName("tpls/projectList/setting/roleManage");

		return view;
	}

	/**
	 * 自定义缺陷处理流程
	 */
	@RequestMapping(value = "toCustomDefectProcess")
	public ModelAndView toCustomDefectProcess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/projectList/setting/customDefectProcess");

		return view;
	}

	/**
	 * 自定义模块属性
	 */
	@RequestMapping(value = "toCustomModelProperties")
	public ModelAndView toCustomModelProperties(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/projectList/setting/customModelProperties");

		return view;
	}

	/**
	 * 进入归档项目
	 */
	@RequestMapping(value = "toAtProject")
	public ModelAndView toAtProject(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/projectList/atProject");

		return view;
	}

	/**
	 * 进入tc项目测试中心
	 */
	@RequestMapping(value = "toTcProject")
	public ModelAndView toTcProject(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/projectList/tcProject");

		return view;
	}

	// ********************************分割线-登陆相关*********************************

	/**
	 * 登录成功,跳转到首页
	 */
	@RequestMapping(value = "loginOk")
	public ModelAndView loginOk(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();
		// A null kisso token means there is no SSO login. The redirect then targets the configured
		// login URL, with the return-url parameter name taken from SSOConfig and its value from
		// the "returnUrl" property, for example <login url>?<param>=<returnUrl>.
		SSOToken token = (SSOToken) SSOHelper.getToken(request);
		if (token == null) { // 重定向到登录页面
			SSOProperties prop = SSOConfig.getSSOProperties();
			String loginUrl = prop.get("sso.login.url");

			view = new ModelAndView("redirect:" + loginUrl + "?" + SSOConfig.getInstance().getParamReturl() + "=" + prop.get("returnUrl"));

			return view;
		}
		HttpSession session = request.getSession();
		session.setMaxInactiveInterval(1800); // session(1800s(30分钟))

		// 获取用户信息,并更新登录时间
		UserTest user = userTestService.queryLoginUser(token.getUid());
		// The user is looked up by the token's uid. If none is found, the error template renders.
		if (user != null) {
			session.setAttribute("loginUser", user);
			// The first login sets both the first and last login dates. Later logins only move the
			// last date forward.
			if (user.getFirstLogDate() == null) {
				user.setFirstLogDate(new Date());
				user.setLastLogDate(new Date());
			} else {
				user.setLastLogDate(new Date());
			}

			// The updated dates are saved before the redirect is built.
			userTestService.updateEntrity(user);

			// 判断用户是否具有管理员的身份,如果是跳转到管理员中心,不是,跳转到首页
			if (user.isAdmin()) {
				// 管理员逻辑
				view = new ModelAndView("redirect:/toIndex.do#/adminCenter");
			} else {
				// The part after # is not sent to the server. toIndex.do renders its page, and the
				// client then uses that route.
				view = new ModelAndView("redirect:/toIndex.do#/index/1");
			}
			return view;
		} else {
			view.setViewName("/tpls/error/error");
		}
		
		return view;
	}

	/**
	 * 登陆结束,跳转
	 */
	@RequestMapping("login")
	public void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SSOProperties prop = SSOConfig.getSSOProperties();
		// This login URL is the reply when replyTxt is missing or empty.
		String returl = prop.get("sso.login.url");

		String replyTxt = request.getParameter("replyTxt");
		if (replyTxt != null && !"".equals(replyTxt)) {
			// SSOHelper.ok is given the reply text and both configured public keys. A non-null
			// AuthToken sends the client on to loginOk.do, and null sends it to the error page.
			AuthToken at = SSOHelper.ok(request, response, replyTxt, prop.get("sso.defined.my_public_key"), prop.get("sso.defined.sso_public_key"));

			if (at != null) {
				returl = "/loginOk.do"; // 成功跳转到 loginOK
			} else {
				returl = "/tpls/error/error.jsp"; // 否则为错误页面
			}
		}

		try {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			// The body is a single-field object such as {"returl":"/loginOk.do"}, written as text.
			out.print("{\"returl\":\"" + returl + "\"}");
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 代理登陆
	 */
	@ResponseBody
	@RequestMapping("proxylogin")
	public ModelAndView proxylogin(String id, HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.info("-----进入proxylogin.login()方法-----");

		ModelAndView view = new ModelAndView();
		SSOProperties prop = SSOConfig.getSSOProperties();
		// The token is built with the configured private key. Its encrypted form goes to the view
		// as askData, together with the ask URL, ok URL and full login return URL for the
		// proxylogin template.
		AuthToken at = SSOHelper.askCiphertext(request, response, prop.get("sso.defined.my_private_key"));

		view.addObject("askurl", prop.get("sso.defined.askurl"));
		view.addObject("askData", at.encryptAuthToken());
		view.addObject("okurl", prop.get("sso.defined.oklogin"));
		view.addObject("returnUrl", prop.get("sso.login.url") + "?" + SSOConfig.getInstance().getParamReturl() + "=" + prop.get("returnUrl"));
		view.setViewName("tpls/proxylogin");
		return view;
	}

	/**
	 * 退出
	 */
	@RequestMapping("logOut")
	public ModelAndView logOut(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		UserTest user = (UserTest) session.getAttribute("loginUser");
		
		// Only these two attributes are removed and the session itself stays valid.
		session.removeAttribute("loginUser");
		session.removeAttribute("permissionCodes");
		

		ModelAndView view = new ModelAndView();

		// 从在线用户列表中移除当前会话
		ManageUser.removeUserBySessionId(request.getSession().getId());

		view.setViewName("redirect:/loginVW.do");

		return view;
	}

	/**
	 * 将SVG图表转换为图片或PDF导出
	 * 
	 * @throws IOException
	 */
	@RequestMapping("/getHighchart")
	public void getHighchart(HttpServletRequest request, HttpServletResponse response) throws IOException {
		System.out.println("getHightchar...........................");

		// type is a MIME type that chooses the output format, and svg is the chart markup.
		String type = request.getParameter("type");
		String svg = request.getParameter("svg");

		ServletOutputStream out = response.getOutputStream();
		if (type != null && svg != null) {
			// Removes the colon before every rect element name, so "<:rect" becomes "<rect" and
			// "</:rect>" becomes "</rect>".
			svg = svg.replaceAll(":rect", "rect");
			String ext = "";
			Transcoder t = null;
			// Only these three MIME types select a transcoder. Any other type leaves t null and
			// ext empty.
			if (type.equals("image/png")) {
				ext = "png";
				t = new PNGTranscoder();
			} else if (type.equals("image/jpeg")) {
				ext = "jpg";
				t = new JPEGTranscoder();
			} else if (type.equals("application/pdf")) {
				ext = "pdf";
				t = new PDFTranscoder();
			}

			// 定义导出文件名字
			response.addHeader("Content-Disposition", "attachment; filename=" + UUIDUtil.getOrderNo() + "." + ext);

			response.addHeader("Content-Type", type);
			if (t != null) {
				// External resources are turned off, so the transcoder draws only from the posted
				// markup.
				t.addTranscodingHint(SVGAbstractTranscoder.KEY_ALLOW_EXTERNAL_RESOURCES, Boolean.FALSE);
				TranscoderInput input = new TranscoderInput(new StringReader(svg));
				TranscoderOutput output = new TranscoderOutput(out);
				try {
					t.transcode(input, output);
				} catch (TranscoderException e) {
					// The error text goes to the same stream and can follow image bytes that were
					// already written.
					out.print("编码流错误.");
					e.printStackTrace();
				}
			} else {
				out.print("Invalid type: " + type);
			}
		} else {
			// When type or svg is missing, the body stays empty.
			response.addHeader("Content-Type", "text/html");
		}

		// The stream is flushed and closed on every branch.
		out.flush();
		out.close();
	}

	/**
	 * 帮助中心
	 * 
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/helpCenter")
	public ModelAndView helpCenter(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();

		String num = request.getParameter("bnm");

		// An absent bnm gives the help-center frame, and "0" to "18" give navigation or content
		// templates. Other values leave the view unnamed.
		if (StringUtil.isNull(num)) {
			view.setViewName("tpls/helpCenter/helpCenter");
		} else if ("0".equals(num)) {
			view.setViewName("tpls/helpCenter/helpCenterNav");
		} else if ("1".equals(num)) {
			view.setViewName("tpls/helpCenter/leftNav/quickUse");
		} else if ("2".equals(num)) {
			view.setViewName("tpls/helpCenter/content/kssy/kssy");
		} else if ("3".equals(num)) {
			view.setViewName("tpls/helpCenter/leftNav/productsExp");
		} else if ("4".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cpsm/cpsm");
		} else if ("5".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cpsm/drdc");
		} else if ("6".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cpsm/gnxj");
		} else if ("7".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cpsm/qxlcdz");
		} else if ("8".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cpsm/zdymk");
		} else if ("9".equals(num)) {
			view.setViewName("tpls/helpCenter/leftNav/explanation");
		} else if ("10".equals(num)) {
			view.setViewName("tpls/helpCenter/content/mcjs/xmlx");
		} else if ("11".equals(num)) {
			view.setViewName("tpls/helpCenter/content/mcjs/zhlx");
		} else if ("12".equals(num)) {
			view.setViewName("tpls/helpCenter/leftNav/FAQ");
		} else if ("13".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cjwt/zcwt");
		} else if ("14".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cjwt/fywt");
		} else if ("15".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cjwt/zhwt");
		} else if ("16".equals(num)) {
			view.setViewName("tpls/helpCenter/content/cjwt/xmwt");
		} else if ("17".equals(num)) {
			view.setViewName("tpls/helpCenter/leftNav/updateLog");
		} else if ("18".equals(num)) {
			view.setViewName("tpls/helpCenter/content/updateLog/update");
		}

		return view;
	}

	/**
	 * 进入登录界面,已登录时跳转到对应首页
	 */
	@RequestMapping(value = "loginVW")
	public ModelAndView loginVW(HttpServletRequest request, HttpServletResponse response) {
		logger.info("-------Controller loginVW--------");
		ModelAndView view = new ModelAndView();

		UserTest user = getUserInfo(request);

		// A user who is already logged in is redirected by role, to the same targets loginOk uses.
		// Everyone else sees the login template.
		if (user != null) {
			if (user.isAdmin()) {
				view = new ModelAndView("redirect:/toIndex.do#/adminCenter");
				return view;
			} else {
				view = new ModelAndView("redirect:/toIndex.do#/index/1");
				return view;
			}
		}
		view.setViewName("tpls/login/login");
		return view;
	}

	/**
	 * 进入登录界面
	 */
	@RequestMapping(value = "loginPage")
	public ModelAndView loginPage(HttpServletRequest request, HttpServletResponse response) {
		logger.info("-------Controller loginPage--------");
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/login/loginTCE");
		return view;
	}

	/**
	 * 向导界面 {导入/申请license}
	 */
	@RequestMapping(value = "licPage")
	public ModelAndView licPage(HttpServletRequest request, HttpServletResponse response) {
		logger.info("-------Controller licPage--------");
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/login/applyLic");
		return view;
	}

	/**
	 * 进入注册界面
	 */
	@RequestMapping(value = "registerPage")
	public ModelAndView registerPage(HttpServletRequest request, HttpServletResponse response) {
		logger.info("-------Controller registerPage--------");
		ModelAndView view = new ModelAndView();

		view.setViewName("tpls/login/register");
		return view;
	}

	/**
	 * 注册---------上传lic文件
	 */
	@ResponseBody
	@RequestMapping(value = "uploadLicFile")
	public Object uploadLicFile(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// The result starts as a success, so a request that carries no file reports success
		// without writing anything.
		Result result = new Result();
		result.setSuccess(true);
		result.setMsg("导入成功，请重启服务！！！");
		try {
			// 转成多部分request
			MultipartHttpServletRequest httpRequest = (MultipartHttpServletRequest) request;

			Iterator<String> fileNames = httpRequest.getFileNames();
			// Only the first uploaded file is stored and any others are ignored.
			if (fileNames.hasNext()) {
				MultipartFile file = httpRequest.getFile(fileNames.next());
				// The target is a fixed file under WEB-INF/lisr in the deployed application, and
				// transferTo replaces its contents.
				File dest = new File(request.getSession().getServletContext().getRealPath("") + "/WEB-INF/lisr/TestCenterEnterprise.lic");
				if (!dest.exists()) {
					dest.createNewFile();
				}
				file.transferTo(dest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
		}

		return result;
	}

	/**
	 * 注册-----申请lic文件
	 */
	@ResponseBody
	@RequestMapping(value = "applyLicFile")
	public Object applyLicFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.info("-------Controller loginVW--------");

		// 启用人数
		String person = request.getParameter("person");
		// 试用天数
		String time = request.getParameter("time");
		// 客户公司信息
		String data = request.getParameter("data");
		try {
			// Both values are parsed only to check that they are integers, and the original
			// strings go into the command. For example, time=abc returns the parameter-check
			// error.
			Integer.valueOf(time);
			Integer.valueOf(person);
		} catch (NumberFormatException t) {
			t.printStackTrace();
			return super.renderError("参数校验出错");
		}

		// 请求信息使用固定标识,不采用提交的客户信息
		data = "TCE_Enterprise";
		String cmd = data;
		String realPath = request.getSession().getServletContext().getRealPath("/");
		String reqFilePath = realPath + File.separator + "TestCenterEnterprise.req";
		System.out.println("产生lic路径:" + reqFilePath);


		String exePath = realPath + File.separator + "WEB-INF" + File.separator + "lisr" + File.separator + "RequestLicense.exe";

		// The command starts the request program through cmd start, with a blank window title. Its
		// arguments are the quoted label:data pair, the word request, time, person and the quoted
		// .req path. With time=30 and person=10 the middle reads "request 30 10".
		cmd = "cmd /c start \" \" \"" + exePath + "\" \"TestCenterEnterprise:" + cmd + "\" request " + time + " " + person + " \"" + reqFilePath + "\"";

		// The full command string goes to CheckControl.
		CheckControl.getInstance().createReqFile(cmd);

		// 产生的lic文件路径
		System.out.println("产生lic路径1:" + reqFilePath);
		// cmd start returns without waiting for the program to finish. The fixed one-second pause
		// is the only time the program gets to write the .req file before the download reads it.
		Thread.sleep(1000L);
		FileUtil.downLoad(reqFilePath, response, "TestCenterEnterprise.req");

		// FileUtil.downLoad receives the response to send the file, so no object is returned.
		return null;
	}

	/**
	 * 判定是否有用户登陆
	 */
	@ResponseBody
	@RequestMapping(value = "IsLoginFlg")
	public Object IsLoginFlg(HttpServletRequest request, HttpServletResponse response) {

		UserTest user = super.getUserInfo(request);

		// Reports only whether getUserInfo finds a user. The messages carry no user data.
		if (user == null) {
			return renderError("用户未登录");
		}
		return renderSuccess("用户登录");
	}

	/**
	 * 用户登陆验证
	 */
	@ResponseBody
	@RequestMapping(value = "loginTCE")
	public Object loginTCE(UserTest us, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Result result = new Result();
		// 检查license是否可用
		if (!CheckControl.getInstance().checkLicenseAvaliable()) {
			result.setSuccess(false);
			result.setMsg("license 非法，请联系管理员！");
			return result;
		}

		SSOToken token = (SSOToken) SSOHelper.getToken(request);
		// obj tells failures apart: 0 for missing input, seat limit or disabled account, 1 for a
		// wrong password, 2 for an unregistered email.
		if (StringUtil.isEmpty(us.getEmail()) || StringUtil.isEmpty(us.getPassword())) {
			result.setSuccess(false);
			result.setMsg("请输入用户名或密码！");
			result.setObj(0);
			return result;
		}

		HttpSession session = request.getSession();
		UserTest user = userTestService.queryUserTestByEmail(us.getEmail());
		if (user != null) {
			// The submitted plain password is compared with the stored value, which registerUser
			// creates with encryptPassword.
			if (!new DefaultPasswordService().passwordsMatch(us.getPassword(), user.getPassword())) {
				result.setSuccess(false);
				result.setMsg("密码错误！");
				result.setObj(1);
				return result;
			}
		} else {
			result.setSuccess(false);
			result.setObj(2);
			result.setMsg("用户未注册！");
			return result;
		}
		// 判断当前登录人数是否超过指定人数
		if (!CheckControl.getInstance().checkLicenseNumAvaliable(request.getRemoteAddr(), session.getId(), us.getEmail())) {
			result.setSuccess(false);
			result.setMsg("登录人数到达限制，请联系管理员！");
			result.setObj(0);
			return result;
		}
		// The disabled-state check comes after the seat check, so a disabled account still reaches
		// checkLicenseNumAvaliable.
		if (user.getUserState().intValue() == 1) {
			result.setSuccess(false);
			result.setMsg("您的帐号处于禁用状态，请联系管理员！");
			result.setObj(0);
			return result;
		}
		session.setAttribute("loginUser", user);
		// The token is exposed as a request attribute. It may be null when no SSO login exists.
		request.setAttribute("SSOTokenAttr", token);

		if (user.getFirstLogDate() == null) {
			user.setFirstLogDate(new Date());
			user.setLastLogDate(new Date());
		} else {
			user.setLastLogDate(new Date());
		}

		userTestService.updateEntrity(user);

		// 判断用户是否具有管理员的身份,如果是跳转到管理员中心,不是,跳转到首页
		if (user.isAdmin()) {
			// 管理员逻辑
			user.setLoginUrl("/toIndex.do#/adminCenter");
		} else {
			// The target route is carried on the returned user object. On success obj holds the
			// user, and on failure it holds one of the codes above.
			user.setLoginUrl("/toIndex.do#/index/1");
		}

		result.setObj(user);
		result.setSuccess(true);
		result.setMsg("用户登录成功！");

		return result;
	}

	@ResponseBody
	@RequestMapping(value = "sendCode")
	public Object sendCode(HttpServletRequest request, HttpServletResponse response) {
		logger.info("-----------Controller sendCode------------");

		String email = request.getParameter("email");
		if (StringUtil.isEmpty(email)) {
			return renderError("邮箱不能为空");
		}
		// The code goes only into the mail body and the session, never into the response.
		String pwd = VerifyCodeUtils.generateVerifyCode(6,1);
		String[] str = { email };
		MailInfo info = new MailInfo();
		info.setAddrs(str);
		String content = "<font size='5'> 您好 !</font> <br/>";
		content += "<font size='3'>&nbsp;&nbsp;   这封信是由  系统自动发送的 !请勿回复 !</font>   <br/> <br/>";
		content += "<font size='3'>&nbsp;&nbsp;   您注册TCE平台的邮箱验证码为：</font> <font size='3' color='red'> " + pwd + "</font> <br/>  <br/>";
		content += "<font size='3'>&nbsp;&nbsp;   请将该验证码回填到注册信息！ </font>";
		info.setContent(content);
		info.setSubject("TCE平台邮箱验证码");

		try {
			mailService.send(info);
			request.getSession().setAttribute("escode", email + pwd);
			return renderSuccess("邮箱发送成功，请登录邮箱获取验证码！");
		} catch (Exception e) {
			// When sending fails, the session is left unchanged.
			return renderError("邮箱发送失败！");
		}
	}

	/**
	 * 用户注册方法
	 */
	@ResponseBody
	@RequestMapping(value = "registerUser")
	public Object registerUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.registerUser()方法-----");
		String email = request.getParameter("email");
		String password = request.getParameter("password");
		String ecode = request.getParameter("ecode");
		
		Result result=new Result();
		if(StringUtil.isNotEmpty(email)){
			String emailCK="^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			Pattern p=Pattern.compile(emailCK);
			Matcher m=p.matcher(email);
			if(m.matches() && email.length()<=20)
			{
				HttpSession session = request.getSession();
				String escode = (String) session.getAttribute("escode");
				if (StringUtil.isEmpty(escode)) {
					result.setMsg("请获取验证码！");
					result.setSuccess(false);
					return result;
				}
				// The stored code is cleared before it is compared, so each sent code allows one
				// attempt. After a wrong code, sendCode must be called again.
				session.setAttribute("escode", "");
				// The stored email-plus-code must equal the submitted email plus ecode, ignoring
				// case. This ties the registration to the address the code was sent to.
				if(StringUtil.isEmpty(ecode)||!escode.trim().equalsIgnoreCase(email+ecode)){
					result.setMsg("验证码错误,请重新获取验证码！");
					result.setSuccess(false);
					return result;
				}
				
				UserTest user=new UserTest();
				user.setEmail(email);
				// The user name is the part of the email before @.
				user.setUserName(email.split("@")[0]);
				user.setIsmember("1");
				user.setPassword(new DefaultPasswordService().encryptPassword(password));
				user.setUserType(0);
				try {
					// The duplicate check runs after the code has been used up, so an existing
					// email also needs a new code before the next try.
					UserTest userTest=userTestService.queryUserTestByEmail(email);
					if(userTest!=null){
						result.setSuccess(false);
						result.setMsg("email 帐号已经存在");
						return result;
					}
					userTestService.addEntrity(user);
					result.setSuccess(true);
					result.setMsg("用户注册成功");
					
				} catch (Exception e) {
					// A failed lookup or insert returns a failed result with the exception
					// message.
					e.printStackTrace();
					result.setSuccess(false);
					result.setMsg(e.getMessage());
				}
				return result;
			}
			result.setMsg("邮箱校验失败");
			result.setSuccess(false);
			return result;			
		}
		
		result.setMsg("邮箱不能为空");
		result.setSuccess(false);
		return result;
	}

}
