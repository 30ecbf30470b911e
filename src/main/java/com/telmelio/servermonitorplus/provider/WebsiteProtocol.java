/*
 * Checks a website by timing one HTTP request and accepting it only if the status code is in the
 * site's slash-separated list and the body contains the expected content. accessServer turns that
 * check into a LogInfo. getStatus builds display text and a level from the site's stored result.
 * checkStatusByLogInfo gives a single LogInfo one of four levels: "unknown", "false", "warning" or
 * "normal".
 */
package com.telmelio.servermonitorplus.provider;

import com.telmelio.servermonitorplus.entity.HttpResponseInfo;
import com.telmelio.servermonitorplus.util.HttpConnect;

import java.util.Arrays;
import java.util.List;

public class WebsiteProtocol extends UpdateStatusAbstractProtocol {

	@Override
	public LogInfo accessServer(SiteInfo site, int timeout_connection,
			int timeout_socket) {
		long prev_time = System.currentTimeMillis();
		// http
		HttpResponseInfo result = HttpConnect.TestUrl(site.getSite_address(),
				timeout_connection, timeout_socket);
		// Elapsed milliseconds around the whole TestUrl call, connection and reading included;
		// this becomes the stored response time.
		int response_time = (int) (System.currentTimeMillis() - prev_time);
		// Accepted codes are kept slash-separated, so "200/301" becomes two entries and the
		// returned code must equal one of them exactly.
		String[] status_code = site.getStatus_codes().split("/");
		String protocol_content = site.getProtocol_content();
		int check_status = 0;
		String ok = null;
		if (Arrays.asList(status_code).contains(result.getStatusCode())) {
			// A null body fails the content check, so check_status becomes 1 only when the code is
			// accepted and the expected content is found.
			if (result.getSiteContent() != null
					&& result.getSiteContent().contains(protocol_content)) {
				check_status = 1;
				ok = "";
			} else {
				ok = "check content error.";
			}
		} else {
			ok = result.getSiteErrorRecord();
		}

		LogInfo log = new LogInfo(0, site.getId(), result.getStatusCode(),
				response_time, 0, prev_time, ok, 0, "", check_status);
		return log;
	}

	@Override
	public StatusResult getStatus(SiteInfo siteInfo,
			List<StatusResult> groupList, int warning_timeout) {
		StatusResult mStatusResult = new StatusResult();
		String site_name = siteInfo.getSite_name();
		String site_id = siteInfo.getId() + "";
		String status_code = siteInfo.getStatus_code();
		int request_time = siteInfo.getRequest_time();
		List<String> status_code_array = Arrays.asList(siteInfo
				.getStatus_codes().split("/"));
		mStatusResult.setSiteType("website");
		mStatusResult.setSiteId("#" + site_id);
		mStatusResult.setSiteName(site_name);
		mStatusResult.setIsTitle("NotTitle");
		mStatusResult.setTitleInfo(" ");
		// A missing code, or code "0" together with a zero time, means there is no usable result,
		// and the site is shown as "Unknown".
		if (status_code != null
				&& (request_time != 0 || !status_code.equals("0"))) {
			boolean is_success = siteInfo.isIs_success();
			// An accepted code with a nonzero time that still failed can only have failed the
			// content check. For example, codes "200/301", stored code "200", 120 ms, not
			// successful gives "Content check error in 120 ms".
			boolean content_error = status_code_array.contains(status_code)
					&& request_time != 0 && !is_success;
			String status;
			if (is_success) {
				status = "%1$s (OK) in %2$d ms";
			} else if (content_error) {
				status = "Content check error in %2$d ms";
			} else {
				status = "%1$s Error in %2$d ms";
			}
			mStatusResult.setStatusString(String.format(status, status_code,
					request_time));
			if (!is_success) { // 连线错误时显示红色 #%s! (Error in %2$d ms)
				mStatusResult.setNormal("false");
			} else {
				// The warning boundary is inclusive: with warning_timeout 1000, a successful 1000
				// ms request is a warning and 999 ms is normal.
				if (request_time >= warning_timeout) { // request_time
														// >=warning_timeout
														// 连线虽然成功但响应起过警告时间 黄色
					mStatusResult.setNormal("warning");
				} else {
					mStatusResult.setNormal("normal"); // 显示正常状态
				}
			}
		} else {
			mStatusResult.setStatusString(String.format("Unknown"));
			mStatusResult.setNormal("unknown");
		}
		return mStatusResult;
	}

	@Override
	public String checkStatusByLogInfo(LogInfo logInfo, SiteInfo siteInfo,
			int warning_timeout) {
		String normal = "";
		int request_time = logInfo.getRequest_time();
		String status_code = logInfo.getStatus_code();
		int is_success = logInfo.getIs_success();

		// This uses the same unknown test as getStatus, but every failure maps to "false", with no
		// separate content-error case.
		if (status_code == null
				|| (request_time == 0 && "0".equals(status_code))) {
			normal = "unknown";
		} else if (is_success == 0) {
			normal = "false";
		} else if (request_time >= warning_timeout) {
			normal = "warning";
		} else {
			normal = "normal";
		}
		return normal;
	}
}
