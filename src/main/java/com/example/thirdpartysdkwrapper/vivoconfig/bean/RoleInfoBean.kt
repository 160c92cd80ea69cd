package com.example.thirdpartysdkwrapper.vivoconfig.bean

/** The paying role's details, sent with a vivo order. */
class RoleInfoBean(
    val roleAmount: String,
    val roleBalance: String,
    val roleVip: String,
    val roleLevel: String,
    val roleId: String,
    val roleName: String,
    val serverName: String
)
