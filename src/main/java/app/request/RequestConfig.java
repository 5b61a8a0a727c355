package app.request;

/**
 * 批量请求的配置。此处仅作为单个请求的上限值的数据承载。
 */
public class RequestConfig {

    /** 批量查询每次允许的最大用户 ID 数（由后端 pagesize 字段下发）。 */
    public static int maxRequestNum;
}
