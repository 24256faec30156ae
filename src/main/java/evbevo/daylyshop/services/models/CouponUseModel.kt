package evbevo.daylyshop.services.models

/**
 * Answer of v2/coupons/use; the app reads only that it succeeded.
 */
class CouponUseModel
