/*
 * One now-playing entry; either artist or song may be null.
 */
package com.dorralia.saltfm.services.metadata

data class Metadata(val artist: String?, val song: String?)
