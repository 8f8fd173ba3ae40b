package com.bellelin.coral.model;

/**
 * 产品推荐列表
 * activities_id: 290 //活动Id
 * activities_price: 2900  //活动价格
 * activities_product_name: 手机兼容类支架  //活动中商品的名称
 * activities_type: 2017-03 //活动类型
 * city_id: 4289b70403fd764171b21b5700006c4a //城市Id
 * city_name: 温州 //城市名称
 * product_id: 3b42f9edf603f27d913b66ce69d12b9c //产品Id
 * product_name: vivo 支架 //产品名称
 * product_subtitle: 【特征】归宿小且不占地方，可悬空搁置在最窄小的空间，节省空间 //产品介绍
 * product_price: 2640.00   //产品价格
 * product_status: 1 //产品状态
 * monthly_sales: 690 //月销量
 * market_price: 100 //市场价格
 * trade_price: 100 //同行价
 * label: 特惠 //标签
 * indextouchUrl_tumb //触屏网缩略图
 * indexmobileUrl_tumb //触屏网缩略图
 * look_number: 50 //浏览人数
 * row_add_time: 2016-04-07 //添加时间
 * row_update_time: 1990-01-01  //修改时间
 * recommend_account: 10 //推荐次数
 * tradePrice: 0
 */
public class CoralProductsRecommendation {
     /**
      * orderByClause and limitClause are not in the sample payload. Every value, prices and counts
      * included, is a String; for example "2640.00" is held as text and has to be parsed before
      * use.
      */
     public String orderByClause;
     public String limitClause;
     public String activitiesId;
     public String activitiesPrice;
     public String activitiesProductName;
     public String activitiesType;
     /**
      * Field names are camelCase, while the sample keys above are snake_case. No per-field key
      * mapping is declared in this class.
      */
     public String cityId;
     public String cityName;
     public String productId;
     public String productName;
     public String productSubtitle;
     public String productPrice;
     public String productStatus;
     public String monthlySales;
     public String marketPrice;
     public String tradePrice;
     public String label;
     public String indextouchUrl_tumb;
     public String indexmobileUrl_tumb;
     public String lookNumber;
     public String rowAddTime;
     public String rowUpdateTime;
     public String recommendAccount;
     public String productTypeCode;
     public String productTypeName;
     public String keyword;
     public String stock;
}
