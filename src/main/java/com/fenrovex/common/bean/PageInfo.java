/*
 * Holds paging state for one query (page number, page size, total result count and the current
 * page's rows) and derives from it the row offset, the total page count and a window of page
 * numbers to show around the current page. getTotalPage recomputes totalPage from totalResult and
 * pageSize on every call, and calcPage, run by getStartLine, uses it to set startLine and endLine.
 * getEndLine only returns the stored value, so getStartLine must be called first or endLine keeps
 * its default of 10. calcPageforOther applies the same window rules to given arguments.
 */
package com.fenrovex.common.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页
 * @param <T>
 */
public class PageInfo<T> {
	
	private Integer pageNo = 1;//当前是第几页

	private Integer start = 0;//当前页起始记录的偏移量
	//每页显示记录数
	private Integer pageSize = 10;//每页显示记录数

	private Integer pageNoCount = 4;//每当前页两边显示的页码数
	// 排序类的字段
	private String orderColumn = null;

	
	private String orderType = null;

	private Long countRows = -1L;	
	
	private Integer startLine = 0;//开始页码
	
	private Integer endLine = 10;//结束页码
	
	/**
	 * 当前页起始的数据条数
	 */
	private Integer startDataNumber;
	
	//总页数
    private Integer totalPage = 0;
    
    //总结果集
    private Integer totalResult = 0;
    
    // 当前页的页面数据
    private List<T> data = null;
    /**
     * 登录用户id
     */
    private Integer userId = 0;
	
	
	
	public Integer getStartLine() {
		this.calcPage();
		return startLine;
	}

	/**
	 * Aims for a window of 2*pageNoCount+1 pages centred on pageNo, shifted inward at either end
	 * and capped by totalPage. With pageNoCount 4 and totalPage 10, pageNo 2 gives 1..9, pageNo 5
	 * gives 1..9 and pageNo 8 gives 2..10. With no results totalPage is 0, giving startLine 1 and
	 * endLine 0 when pageNo is at most pageNoCount.
	 */
	@SuppressWarnings("unused")
	public void calcPage() {
		// 处理endLine
		int startNum=0;
		int endNum=0;
		if(this.getTotalPage() <=this.pageNoCount){
			endNum= this.getTotalPage();
		}
		else if((this.pageNoCount + this.pageNo) >=this.getTotalPage()){
			endNum= this.getTotalPage();
		}else{
			endNum = this.pageNoCount + this.pageNo;
			// Near the first pages the end is pushed out to 2*pageNoCount+1 so the window keeps
			// its full width, e.g. pageNo 2 ends at 9 rather than 6.
			if((this.pageNoCount +this.pageNo) <= (2 * this.pageNoCount+1)){
				if((2*this.pageNoCount+1) >=this.getTotalPage()){
					endNum = this.getTotalPage();
				}else{
					endNum = 2 * this.pageNoCount+1;
				}
			}else{
				endNum = this.pageNoCount + this.pageNo;
			}
		}
		//处理startNum
		if(pageNo <= pageNoCount){
				startNum = 1;
		}else{
			// Near the last pages the start is pulled back to totalPage-2*pageNoCount, never below
			// 1, so the window still spans 2*pageNoCount+1 pages where totalPage allows.
			if(pageNo+pageNoCount >= getTotalPage()){
				if((2*this.pageNoCount+1) >= getTotalPage()){
					if(getTotalPage()- 2 * this.pageNoCount>=1)
					startNum = getTotalPage() -2 * this.pageNoCount;
					else
						startNum = 1;
				}else{
					startNum = getTotalPage()- 2 * this.pageNoCount;
				}
			}
			else{
				if((pageNo -this.pageNoCount) >=1)
				startNum = pageNo - this.pageNoCount;
				else
					startNum = 1;
			}
		}
		this.startLine=startNum;
		this.endLine=endNum;
	}
	
	/**
	 * Same window rules as calcPage, but on explicit arguments; returns Integer values under the
	 * keys "startLine" and "endLine".
	 */
	public static Map<String,Object> calcPageforOther(int totalPage,int pageNoCount,int pageNo) {
		// 处理endLine
		Map<String,Object> returnMap = new HashMap<String,Object>();
		int startNum=0;
		int endNum=0;
		if(totalPage <=pageNoCount){
			endNum= totalPage;
		}
		else if((pageNoCount + pageNo) >=totalPage){
			endNum= totalPage;
		}else{
			endNum = pageNoCount + pageNo;
			if((pageNoCount +pageNo) <= (2 * pageNoCount+1)){
				if((2*pageNoCount+1) >=totalPage){
					endNum = totalPage;
				}else{
					endNum = 2 * pageNoCount+1;
				}
			}else{
				endNum = pageNoCount + pageNo;
			}
		}
		//处理startNum
		if(pageNo <= pageNoCount){
				startNum = 1;
		}else{
			if(pageNo+pageNoCount >= totalPage){
				if((2*pageNoCount+1) >= totalPage){
					if(totalPage- 2 * pageNoCount>=1)
					startNum = totalPage -2 * pageNoCount;
					else
						startNum = 1;
				}else{
					startNum = totalPage- 2 * pageNoCount;
				}
			}
			else{
				if((pageNo -pageNoCount) >=1)
				startNum = pageNo - pageNoCount;
				else
					startNum = 1;
			}
		}
		returnMap.put("startLine", startNum);
		returnMap.put("endLine",endNum);
		return returnMap;
	}
	public void setStartLine(Integer startLine) {
		this.startLine = startLine;
	}

	public Integer getTotalPage() {
		// Ceiling division: 95 results at pageSize 10 give 10 pages, 90 give 9. pageSize must be
		// non-zero.
		if(this.totalResult % this.pageSize==0){
	        totalPage = this.totalResult / pageSize;
		}
		else{
	        totalPage = this.totalResult / pageSize+1;
		}
		return totalPage;
	}

	public Integer getStartDataNumber() {
		return startDataNumber;
	}

	public void setStartDataNumber(Integer startDataNumber) {
		this.startDataNumber = startDataNumber;
	}

	public Integer getEndLine() {
		return endLine;
	}

	
	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Long getCountRows() {
		return countRows;
	}

	public void setCountRows(Long countRows) {
		this.countRows = countRows;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public Integer getStart() {
		// Row offset of the current page, recomputed on each call so a value from setStart is
		// overwritten: pageNo 3 with size 10 gives 20, and pageNo 0 is clamped to 0.
		start = pageSize * (pageNo -1) < 0 ? 0:pageSize * (pageNo -1);
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public String getOrderColumn() {
		return orderColumn;
	}

	public void setOrderColumn(String orderColumn) {
		this.orderColumn = orderColumn;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public Integer getTotalResult() {
		return totalResult;
	}

	public void setTotalResult(Integer totalResult) {
		this.totalResult = totalResult;
	}

	public void setEndLine(Integer endLine) {
		this.endLine = endLine;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
