package cn.rallenex.msg;

public class RefreshModel {
}
