package com.talnoro.trkvatanda

/**
 * One guide image, by the uri Picasso loads it from.
 */
class Model(var image: String)
