package com.example.thirdpartysdkwrapper.vivoconfig.bean

/** One vivo order as the game builds it; VivoSign turns it into the store's signed pay info. */
class OrderBean(
    val cpOrderNumber: String,
    val cpPrivateInfo: String,
    val notifyUrl: String,
    val orderAmount: String,
    val orderDesc: String,
    val orderTitle: String,
    val roleInfo: RoleInfoBean
)
