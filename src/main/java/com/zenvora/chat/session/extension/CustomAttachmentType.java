package com.zenvora.chat.session.extension;

/**
 * 自定义的消息类型
 */
public interface CustomAttachmentType {
    // 游戏猜拳消息
    int Guess = 1;
    // 阅后即焚消息
    int SnapChat = 2;
    // 贴图表情
    int Sticker = 3;
    // RTS消息
    int RTS = 4;
    // 发出红包消息的类型
    int RedPacket = 5;
    // 接收红包消息的类型
    int OpenedRedPacket = 6;
    // 发出电子名片消息的类型
    int card = 7;
    // 发出支付宝红包消息的类型
    int AlipayRedPacket = 9;
    // 接收支付宝红包消息的类型
    int OpenedAlipayRedPacket = 10;
    // 发出分享图片URL消息的类型
    int share_img = 11;
    // 分享应用消息类型
    int share_app = 12;
    // 分享链接消息类型
    int share_link = 13;
    // 精灵跳一跳
    int shake = 14;
}
