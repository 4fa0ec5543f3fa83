/* Stand-in: a class dictionary whose SQL tables live in a database that is not Caché. */
package com.selberix.cache.quick;

import com.selberix.cache.SysDatabase;

public class ThirdPartyDatabase extends SysDatabase {
}
