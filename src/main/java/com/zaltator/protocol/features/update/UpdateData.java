package com.zaltator.protocol.features.update;

/**
 * 版本更新查询的应答（UpdateApi 以 Gson 解析）。App 只看查询是否得到应答（非 null），
 * 不读取其中的字段，所以这里不声明字段；Gson 会忽略应答里的内容。
 */
public class UpdateData {
}
