// Stand-in for com.jumbletree.utils.dataaccess.hibernate.HibernateUtils (not served by any
// registry): runs a Hibernate query with typed results, wrapping Hibernate's failures.
package com.jumbletree.utils.dataaccess.hibernate;

import com.jumbletree.utils.dataaccess.DataAccessException;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;

public class HibernateUtils {
    private HibernateUtils() {}

    /**
     * @return the one row, or null when there is none.
     */
    public static <T> T uniqueResult(Query query, Class<T> type) throws DataAccessException {
        try {
            return type.cast(query.uniqueResult());
        } catch (HibernateException | ClassCastException e) {
            throw new DataAccessException(e);
        }
    }

    public static <T> List<T> list(Query query, Class<T> type) throws DataAccessException {
        try {
            List<T> result = new ArrayList<T>();
            for (Object row : query.list()) {
                result.add(type.cast(row));
            }
            return result;
        } catch (HibernateException | ClassCastException e) {
            throw new DataAccessException(e);
        }
    }
}
