package com.solvivo.home.model;

/**
 * 工长列表
 */
public class Foremans {
    /** 工长名字 */
    public String RealName;
    
    /** 工长头像 */
    public String MemberLogo;
    
    /** 搜房id */
    public String Soufunid;
    /**工长评分*/
    public String Star;
    /**口碑*/
    public String Koubei;
    
    /** 工龄 */
    public String WorkAge;
}
