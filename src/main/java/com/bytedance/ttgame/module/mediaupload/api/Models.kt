package com.bytedance.ttgame.module.mediaupload.api

//  网络错误
const val MEDIA_NETWORK_ERROR = 1
//  获取图片资源错误
const val MEDIA_SOURCE_IMAGE_SIZE_ERROR = 2
//  获取上传参数错误
const val MEDIA_IMAGE_PARAMS_FETCH_ERROR = 3
//  上传图片错误
const val MEDIA_IMAGE_UPLOAD_CLOUD_ERROR = 4
//  请求审核错误
const val MEDIA_IMAGE_REQUEST_REVIEW_ERROR = 5
//  获取图片地址错误
const val MEDIA_FETCH_URL_ERROR = 6
//  传递图片参数错误
const val MEDIA_PARAMS_INVALID_ERROR = 7
//  用户未登陆
const val MEDIA_NOT_LOGIN_ERROR = 8
//  图片资源不存在
const val MEDIA_SOURCE_IMAGE_NOT_EXIST_ERROR = 9
//  图片原文文件是未知格式
const val MEDIA_SOURCE_IMAGE_FORMAT_ERROR = 10
//  图片比例不支持
const val MEDIA_SOURCE_IMAGE_RATIO_ERROR = 11
//  上传工具初始化失败
const val MEDIA_INIT_UPLOADER_ERROR = 12
//  没有权限访问
const val PERMISSION_DENY_ERROR = 13
