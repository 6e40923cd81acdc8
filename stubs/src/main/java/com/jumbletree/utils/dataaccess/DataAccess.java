// Stand-in for com.jumbletree.utils.dataaccess.DataAccess (not served by any registry): the
// marker interface that a project's data access interface extends.
package com.jumbletree.utils.dataaccess;

public interface DataAccess {
}
