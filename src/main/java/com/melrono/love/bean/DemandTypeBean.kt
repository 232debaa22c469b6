package com.melrono.love.bean

/**
 * One demand type of api/member/get_demand_type; no field is read.
 */
class DemandTypeBean
