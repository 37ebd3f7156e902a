/*
 * Declares insert, update and rider-id lookup operations on RecommendInfo records.
 */
package app.recommend.dao;

import model.RecommendInfo;

public interface RecommendDao {


    void update(RecommendInfo recommendInfo);

    void insert(RecommendInfo recommendInfo);

    RecommendInfo findByRiderId(int riderId);

}
