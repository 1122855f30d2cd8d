/*
 * Names the four kinds of content: article, photo gallery, video and social post.
 */
package com.alralor.people.celebwatch.model;

public enum ContentType {
	Article, PhotoGallery, Video, SocialPost
}
