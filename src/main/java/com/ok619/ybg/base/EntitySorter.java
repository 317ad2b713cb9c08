/*
 * Orders LJJson entries in ascending order of a score chosen by the sort type, falling back to the
 * "distance" field when the two scores are equal. DEFPRICE scores by default price, and a missing
 * or non-positive price becomes 999 so that it sorts last. YH scores 99 for the entry holding the
 * newer coupon time and 999 for the other. DISTANCE sets no score, so both stay 0 and only
 * distance decides. Objects that are not LJJson compare as equal.
 */
package com.ok619.ybg.base;

import java.util.Comparator;

import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;

public class EntitySorter implements Comparator {
    /**
     * Fixed at construction; it picks the branch of the switch in compare.
     */
    private SORTERTYPE type ;
    public enum SORTERTYPE{
        DISTANCE , DEFPRICE , YH
    }
    public EntitySorter(SORTERTYPE type){ this.type = type ; }
    @Override
    public int compare(Object o, Object o1) {
        //根据排序类型比较
        double d1 = 0;
        double d2 = 0 ;
        // The second argument is cast without a check, so both arguments must be LJJson when the
        // first one is.
        if (o instanceof LJJson) {
            LJJson g1 = (LJJson) o;
            LJJson g2 = (LJJson) o1;
            switch (type){
                case DEFPRICE:
                    d1 = g1.getDouble( "defprice");
                    d2 = g2.getDouble("defprice");
                    // Example: prices 6.5 and 0 become 6.5 and 999, so the priced entry comes
                    // first.
                    if(d2<=0)d2 = 999 ;
                    if(d1<=0){ d1 = 999 ;}
                    break;
                case YH: //优惠券越新越靠前
                    // Each entry's effective coupon time is the newer of the two timestamps; when
                    // both are present and they are equal, the lsyh time is used.
                    String user_cqyh_tjsj1 = g1.get("user_cqyh_tjsj") ;
                    String user_lsyh_tjsj1 = g1.get("user_lsyh_tjsj") ;
                    if(CommonUtil.isNotEmpty(user_lsyh_tjsj1)){ //一共是2种优惠券
                        if(CommonUtil.isNotEmpty(user_cqyh_tjsj1) && DateUtil.toDate(user_cqyh_tjsj1,"yyyy-MM-dd HH:mm:ss").after( DateUtil.toDate(user_lsyh_tjsj1,"yyyy-MM-dd HH:mm:ss") )){
                            //当前有效日期 比历史有效日期大
                        }else{
                            user_cqyh_tjsj1 = user_lsyh_tjsj1 ; //取较新的时间
                        }
                    }else{
                        if(!CommonUtil.isNotEmpty(user_cqyh_tjsj1)){
                            user_cqyh_tjsj1 = null ;
                        }
                    }
                    String user_cqyh_tjsj2 = g2.get("user_cqyh_tjsj") ;
                    String user_lsyh_tjsj2 = g2.get("user_lsyh_tjsj") ;
                    if(CommonUtil.isNotEmpty(user_lsyh_tjsj2)){ //一共是2种优惠券
                        if(CommonUtil.isNotEmpty(user_cqyh_tjsj2) && DateUtil.toDate(user_cqyh_tjsj2,"yyyy-MM-dd HH:mm:ss").after( DateUtil.toDate(user_lsyh_tjsj2,"yyyy-MM-dd HH:mm:ss") )){
                            //当前有效日期 比历史有效日期大
                        }else{
                            user_cqyh_tjsj2 = user_lsyh_tjsj2 ; //取较新的时间
                        }
                    }else{
                        if(!CommonUtil.isNotEmpty(user_cqyh_tjsj2)){
                            user_cqyh_tjsj2 = null ;
                        }
                    }
                    // Only the order of 99 and 999 matters: the smaller score sorts first, so an
                    // entry with a coupon comes before one without.
                    if(CommonUtil.isEmpty(user_cqyh_tjsj1) && CommonUtil.isNotEmpty(user_cqyh_tjsj2)){//自己没优惠 对方有优惠
                        d1 = 999 ;
                        d2 = 99 ;
                    }else{
                        if(CommonUtil.isEmpty(user_cqyh_tjsj2) && CommonUtil.isNotEmpty(user_cqyh_tjsj1)){//自己有优惠 对方没优惠
                            d2 = 999 ;
                            d1 = 99 ;
                        }else{
                            if(CommonUtil.isNotEmpty(user_cqyh_tjsj2) && CommonUtil.isNotEmpty(user_cqyh_tjsj1)){
                                // If both times are equal, the first entry gets 99, so the pair
                                // never reaches the distance fallback.
                                if( DateUtil.toDate(user_cqyh_tjsj2,"yyyy-MM-dd HH:mm:ss").after( DateUtil.toDate(user_cqyh_tjsj1,"yyyy-MM-dd HH:mm:ss") )){
                                    //默认降序
                                    d1 = 999 ;
                                    d2 = 99 ;
                                }else{
                                    d1 = 99 ;
                                    d2 = 999 ;
                                }
                            }
                        }
                    }
                    break;
            }
            // The DISTANCE type always reaches here with both scores at 0, as does DEFPRICE with
            // equal prices and YH when neither entry has a coupon.
            if (d1 == d2) {// 相等时按距离排序
                d1 = g1.getDouble( "distance");
                d2 = g2.getDouble( "distance");
            }
        }
        // Larger score sorts later: for distances 3.2 and 1.5 this returns 1, which puts the
        // second entry first.
        return (d2 == d1 ? 0 : (d2 < d1 ? 1
                : -1));
    }
}
